/*
 * Koin module registering the four auth-screen view models, each built from a Context supplied at
 * lookup, with three also taking a Bundle; the other constructor arguments are resolved from the
 * container, and that same context is passed on to the third dependency's definition.
 */
package thousand.group.alcovitamobile.global_utils.di

import android.content.Context
import android.os.Bundle
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import thousand.group.alcovitamobile.views.auth.view_model.AuthViewModel
import thousand.group.alcovitamobile.views.auth.view_model.ForgetPasswordViewModel
import thousand.group.alcovitamobile.views.auth.view_model.LoginViewModel
import thousand.group.alcovitamobile.views.auth.view_model.SignUpViewModel

val authVmModule = module {
    viewModel { (context: Context) ->
        AuthViewModel(context, get(), get { parametersOf(context) }, get())
    }
    // Parameters destructure by position, so callers must pass the Context before the Bundle.
    viewModel { (context: Context, bundle: Bundle) ->
        LoginViewModel(context, get(), get { parametersOf(context) }, get(), bundle)
    }
    viewModel { (context: Context, bundle: Bundle) ->
        SignUpViewModel(context, get(), get { parametersOf(context) }, get(), bundle)
    }
    viewModel { (context: Context, bundle: Bundle) ->
        ForgetPasswordViewModel(context, get(), get { parametersOf(context) }, get(), bundle)
    }
}
