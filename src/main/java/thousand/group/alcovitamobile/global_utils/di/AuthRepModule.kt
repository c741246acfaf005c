/*
 * Binds each sign-in repository as one shared instance under its interface, so every screen that
 * asks Koin for, say, LoginRepository gets the same LoginRepositoryImpl.
 */
package thousand.group.alcovitamobile.global_utils.di

import org.koin.dsl.module
import thousand.group.alcovitamobile.views.auth.repository.activity.AuthRepository
import thousand.group.alcovitamobile.views.auth.repository.activity.AuthRepositoryImpl
import thousand.group.alcovitamobile.views.auth.repository.forget_password.ForgetPasswordRepository
import thousand.group.alcovitamobile.views.auth.repository.forget_password.ForgetPasswordRepositoryImpl
import thousand.group.alcovitamobile.views.auth.repository.login.LoginRepository
import thousand.group.alcovitamobile.views.auth.repository.login.LoginRepositoryImpl
import thousand.group.alcovitamobile.views.auth.repository.sign_up.SignUpRepository
import thousand.group.alcovitamobile.views.auth.repository.sign_up.SignUpRepositoryImpl

/**
 * The repositories of the sign-in screens, registered under their interfaces like mainRepModule.
 */
val authRepModule = module {
    // Each constructor takes three dependencies, which Koin resolves by their parameter types from
    // the modules listed in appModule; a missing binding fails when the repository is first
    // requested.
    single<AuthRepository> { AuthRepositoryImpl(get(), get(), get()) }
    single<LoginRepository> { LoginRepositoryImpl(get(), get(), get()) }
    single<SignUpRepository> { SignUpRepositoryImpl(get(), get(), get()) }
    single<ForgetPasswordRepository> { ForgetPasswordRepositoryImpl(get(), get(), get()) }
}
