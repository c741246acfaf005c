/*
 * Builds a FilterProductViewModel for Koin. The Context and Bundle are taken from the definition
 * parameters, and the filter products repository, ResourceManager and GlobalReceiver are fetched
 * from the scope. The resulting view model and its ResourceManager share the Context supplied by
 * the caller.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.repository.filter_products.FilterProductsRepository
import thousand.group.alcovitamobile.views.main.view_model.FilterProductViewModel

object FilterProductViewModelDefinition : Function2<Scope, DefinitionParameters, FilterProductViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): FilterProductViewModel {
        // Position matters here: the first parameter is read as the Context and the second as the
        // Bundle.
        val context = definitionParameters.component1<Context>()
        val bundle = definitionParameters.component2<Bundle>()

        val filterProductsRepository = scope.get<FilterProductsRepository>()
        // The Context is wrapped by FilterProductContextParams so Koin can pass it to the
        // ResourceManager definition.
        val resourceManager = scope.get<ResourceManager>(parameters = FilterProductContextParams(context))
        val globalReceiver = scope.get<GlobalReceiver>()

        return FilterProductViewModel(
            context,
            filterProductsRepository,
            resourceManager,
            globalReceiver,
            bundle
        )
    }
}
