/*
 * Builds a SearchResultViewModel for Koin. The Context and Bundle are read from the call-time
 * parameters, and the search result repository, ResourceManager and GlobalReceiver are resolved
 * from the scope. ResourceManager gets the Context passed in by the caller.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.repository.search_result.SearchResultRepository
import thousand.group.alcovitamobile.views.main.view_model.SearchResultViewModel

object SearchResultViewModelDefinition : Function2<Scope, DefinitionParameters, SearchResultViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): SearchResultViewModel {
        // Parameters are read by position, so the order must be the Context and then the Bundle.
        val context = definitionParameters.component1<Context>()
        val bundle = definitionParameters.component2<Bundle>()

        val searchResultRepository = scope.get<SearchResultRepository>()
        // SearchResultContextParams carries the Context into the ResourceManager definition, so
        // the view model and ResourceManager share it.
        val resourceManager = scope.get<ResourceManager>(parameters = SearchResultContextParams(context))
        val globalReceiver = scope.get<GlobalReceiver>()

        return SearchResultViewModel(
            context,
            searchResultRepository,
            resourceManager,
            globalReceiver,
            bundle
        )
    }
}
