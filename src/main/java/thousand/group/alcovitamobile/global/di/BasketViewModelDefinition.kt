/*
 * Builds a BasketViewModel for Koin by taking the caller's Context and saved state, then resolving
 * its other dependencies from the given scope.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import thousand.group.alcovitamobile.views.main.view_model.BasketViewModel

internal object BasketViewModelDefinition : Function2<Scope, DefinitionParameters, BasketViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BasketViewModel {
        // Parameters are read by position, so callers must pass the Context first and the Bundle
        // second.
        val (context: Context, savedInstanceState: Bundle) = parameters
        // Each scope.get() infers its type from the constructor slot it fills; only the third
        // dependency is resolved with the same Context passed on as its parameter.
        return BasketViewModel(
            context,
            scope.get(),
            scope.get { parametersOf(context) },
            scope.get(),
            savedInstanceState
        )
    }

}
