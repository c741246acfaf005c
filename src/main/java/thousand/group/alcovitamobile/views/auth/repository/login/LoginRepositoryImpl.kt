/*
 * Runs both login requests through ServerService with the same io()/ui() scheduler pair and sends
 * each setter's value unchanged to LocaleStorage. Neither login method stores anything. Persisting
 * the token, user, language, sound and push values after a successful response is left to the
 * caller, in whatever order it chooses.
 */
package thousand.group.alcovitamobile.views.auth.repository.login

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.User

/**
 *
 * Implementation class for [LoginRepository]
 *
 */
class LoginRepositoryImpl(
        private val service: ServerService,
        private val schedulersProvider: SchedulersProvider,
        private val storage: LocaleStorage
) : LoginRepository {

    /**
     * The Response is passed through as given; this method neither checks its status nor extracts
     * the body.
     */
    override fun login(params: Map<String, RequestBody>): Single<Response<User>> = service
            .login(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun setAccessToken(accessToken: String) {
        storage.setAccessToken(accessToken)
    }

    override fun setLanguage(lang: String) {
        storage.setLanguage(lang)
    }

    override fun saveUserModel(user: User) {
        storage.saveUserModel(user)
    }

    override fun setSound(sound: Int) {
        storage.setSound(sound)
    }

    override fun setPush(push: Int) {
        storage.setPush(push)
    }

    override fun loginBySocialMedia(params: Map<String, RequestBody>): Single<User> = service
            .loginBySocialMedia(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
}
