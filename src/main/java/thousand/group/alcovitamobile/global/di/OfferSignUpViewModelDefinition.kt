/*
 * Builds an OfferSignUpViewModel for Koin. It uses no repository: it takes the Context and Bundle
 * from the parameters and gets ResourceManager and GlobalReceiver from the scope. ResourceManager
 * is resolved with the same Context.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.view_model.OfferSignUpViewModel

object OfferSignUpViewModelDefinition : Function2<Scope, DefinitionParameters, OfferSignUpViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): OfferSignUpViewModel {
        // The Context must be the first parameter and the Bundle the second, since they are read
        // by position.
        val context = definitionParameters.component1<Context>()
        val bundle = definitionParameters.component2<Bundle>()

        val resourceManager = scope.get<ResourceManager>(parameters = OfferSignUpContextParams(context))
        val globalReceiver = scope.get<GlobalReceiver>()

        return OfferSignUpViewModel(
            context,
            resourceManager,
            globalReceiver,
            bundle
        )
    }
}
