/*
 * Implements that contract by delegating. Flag and token calls go straight to LocaleStorage and
 * return synchronously. The banner request is forwarded to ServerService and wrapped with the
 * injected schedulers.
 */
package thousand.group.alcovitamobile.views.main.repository.activity

import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.RequestBody

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

class MainRepositoryImpl(private val service: ServerService,
                         private val schedulersProvider: SchedulersProvider,
                         private val storage: LocaleStorage) : MainRepository {
    override fun getBannerDetailHtml(web_view_id: RequestBody): Single<JsonObject> {
        // Subscribing on the io scheduler moves the request off the caller's thread, and observeOn
        // ui hands the success or error back on the ui scheduler.
        return service.getBannerDetailHtml(web_view_id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun setFirstTimeLaunched(firstTimeLaunched: Boolean) {
        storage.setFirstTimeLaunched(firstTimeLaunched)
    }

    override fun isFirstTimeLaunched(): Boolean {
        return storage.isFirstTimeLaunched()
    }

    override fun tokenIsNotEmpty(): Boolean {
        return storage.tokenIsNotEmpty()
    }
}
