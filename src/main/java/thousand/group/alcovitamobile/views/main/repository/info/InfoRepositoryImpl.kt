/*
 * Implements the settings contract by delegating every local method straight to LocaleStorage on
 * the caller's thread. The one network method, getInformPageCode, goes to ServerService with io()
 * subscription and ui() observation.
 */
package thousand.group.alcovitamobile.views.main.repository.info

import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.RequestBody

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

class InfoRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : InfoRepository {

    override fun deleteUserModel() {
        storage.deleteUserModel()
    }

    override fun setLanguage(lang: String) {
        storage.setLanguage(lang)
    }

    /**
     * These expression bodies return whatever LocaleStorage returns, so the overrides add no
     * checking or conversion of the Int, String and Boolean values.
     */
    override fun setSound(sound: Int) = storage.setSound(sound)

    override fun setPush(push: Int) = storage.setPush(push)

    override fun getPush(): Int = storage.getPush()

    override fun saveUser(saveUser: Boolean) = storage.saveUser(saveUser)

    override fun setAccessToken(accessToken: String) = storage.setAccessToken(accessToken)

    /**
     * The JsonObject is passed on unparsed, and callers pick out fields themselves.
     */
    override fun getInformPageCode(table: RequestBody): Single<JsonObject> = service.getInformPageCode(table)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())
}
