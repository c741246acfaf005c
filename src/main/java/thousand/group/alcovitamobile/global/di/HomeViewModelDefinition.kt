/*
 * Builds a HomeViewModel for Koin. The Context and Bundle come from the call-time parameters, and
 * the home repository, ResourceManager and GlobalReceiver are taken from the scope.
 * ResourceManager receives the same Context as the view model.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.repository.home_r.HomeRepository
import thousand.group.alcovitamobile.views.main.view_model.HomeViewModel

object HomeViewModelDefinition : Function2<Scope, DefinitionParameters, HomeViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): HomeViewModel {
        // Because parameters are read by position, the caller must pass the Context first and the
        // Bundle second.
        val context = definitionParameters.component1<Context>()
        val bundle = definitionParameters.component2<Bundle>()

        val homeRepository = scope.get<HomeRepository>()
        // HomeContextParams supplies the Context to the ResourceManager definition.
        val resourceManager = scope.get<ResourceManager>(parameters = HomeContextParams(context))
        val globalReceiver = scope.get<GlobalReceiver>()

        return HomeViewModel(
            context,
            homeRepository,
            resourceManager,
            globalReceiver,
            bundle
        )
    }
}
