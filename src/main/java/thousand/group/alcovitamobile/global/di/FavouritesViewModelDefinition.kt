/*
 * Builds a FavouritesViewModel for Koin from a scope and call-time parameters. The Context and
 * Bundle come from the parameters, while the favourites repository, ResourceManager and
 * GlobalReceiver are resolved from the scope. The same Context is passed on so that
 * ResourceManager is resolved with it.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.repository.favourites.FavouritesRepository
import thousand.group.alcovitamobile.views.main.view_model.FavouritesViewModel

object FavouritesViewModelDefinition : Function2<Scope, DefinitionParameters, FavouritesViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): FavouritesViewModel {
        // Parameters are read by position, so the caller must supply the Context first and the
        // Bundle second.
        val context = definitionParameters.component1<Context>()
        val bundle = definitionParameters.component2<Bundle>()

        val favouritesRepository = scope.get<FavouritesRepository>()
        val resourceManager = scope.get<ResourceManager>(parameters = FavouritesContextParams(context))
        val globalReceiver = scope.get<GlobalReceiver>()

        return FavouritesViewModel(
            context,
            favouritesRepository,
            resourceManager,
            globalReceiver,
            bundle
        )
    }
}
