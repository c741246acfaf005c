/*
 * Builds a ProfileViewModel on Koin's request, combining the Context and saved Bundle given by the
 * caller with three scoped dependencies.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import thousand.group.alcovitamobile.views.main.view_model.ProfileViewModel

internal object ProfileViewModelDefinition : Function2<Scope, DefinitionParameters, ProfileViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileViewModel {
        // The Context is expected first and the Bundle second, because destructuring reads them by
        // index.
        val (context: Context, savedInstanceState: Bundle) = parameters
        // Types come from the constructor signature; parametersOf(context) hands this Context only
        // to the third dependency's own definition when it is resolved.
        return ProfileViewModel(
            context,
            scope.get(),
            scope.get { parametersOf(context) },
            scope.get(),
            savedInstanceState
        )
    }

}
