/*
 * Forwards each network call to ServerService, subscribing on the io() scheduler and delivering
 * results on the ui() scheduler, and passes each setter straight to LocaleStorage. The two halves
 * never touch each other. None of the request methods writes to storage, so a caller that receives
 * a User from createVerifyCode or editPassword must call setAccessToken, saveUserModel and the
 * preference setters itself if those values are to be kept.
 */
package thousand.group.alcovitamobile.views.auth.repository.forget_password

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.User

/**
 *
 * Implementation class for [ForgetPasswordRepository]
 *
 */
class ForgetPasswordRepositoryImpl(
        private val service: ServerService,
        private val schedulersProvider: SchedulersProvider,
        private val storage: LocaleStorage
) : ForgetPasswordRepository {

    /**
     * observeOn comes after subscribeOn, so anything the caller chains onto this Single runs on
     * the ui() scheduler, while the request itself is subscribed on io().
     */
    override fun createVerifyCode(phone_country_code: RequestBody, phone: RequestBody, deviceType: RequestBody, deviceToken: RequestBody): Single<User> = service
            .createVerifyCode(phone_country_code, phone, deviceType, deviceToken)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun checkVerifyCode(params: Map<String, RequestBody>): Completable = service
            .checkVerifyCode(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun editPassword(params: Map<String, RequestBody>): Single<User> = service
            .editPassword(params)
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
}
