/*
 * Creates an EditProfileViewModel when Koin calls this definition with the current scope and the
 * Context and saved state that the caller supplied.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import thousand.group.alcovitamobile.views.main.view_model.EditProfileViewModel

internal object EditProfileViewModelDefinition : Function2<Scope, DefinitionParameters, EditProfileViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EditProfileViewModel {
        // Destructuring is positional: component one must be the Context and component two the
        // Bundle.
        val (context: Context, savedInstanceState: Bundle) = parameters
        // The third argument's own definition receives this Context through parametersOf, while
        // the other two scope lookups take no parameters and are matched by constructor type.
        return EditProfileViewModel(
            context,
            scope.get(),
            scope.get { parametersOf(context) },
            scope.get(),
            savedInstanceState
        )
    }

}
