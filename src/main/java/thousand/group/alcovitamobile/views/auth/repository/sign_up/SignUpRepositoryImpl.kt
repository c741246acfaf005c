/*
 * Wraps each of the four ServerService calls in the same scheduler pair, subscribing on io() and
 * observing on ui(), and passes each setter straight to LocaleStorage. No call here reads or
 * writes storage on its own. After registerVerifyCode emits a User, the caller must invoke
 * setAccessToken and saveUserModel itself for those values to persist.
 */
package thousand.group.alcovitamobile.views.auth.repository.sign_up

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.City
import thousand.group.alcovitamobile.models.global.User

/**
 *
 * Implementation class for [SignUpRepository]
 *
 */
class SignUpRepositoryImpl(
        private val service: ServerService,
        private val schedulersProvider: SchedulersProvider,
        private val storage: LocaleStorage
) : SignUpRepository {

    override fun register(params: Map<String, RequestBody>): Single<String> = service
            .register(params)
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

    override fun registerVerifyCode(params: Map<String, RequestBody>): Single<User> = service
            .registerVerifyCode(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    /**
     * Nothing here caches the list; each call builds a new Single from the service.
     */
    override fun getAllCities(): Single<List<City>> = service
            .getAllCities()
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun setSound(sound: Int) {
        storage.setSound(sound)
    }

    override fun setPush(push: Int) {
        storage.setPush(push)
    }

    /**
     * The table value is forwarded as a RequestBody unchanged, and the returned JsonObject is not
     * parsed here, so reading its fields is up to the caller.
     */
    override fun getInformPageCode(table: RequestBody): Single<JsonObject> {
        return service
                .getInformPageCode(table)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }
}
