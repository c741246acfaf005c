/*
 * Serves the order form by combining a place-lookup service, the main server and local storage;
 * network calls subscribe on the io scheduler and deliver on the ui one.
 */
package thousand.group.alcovitamobile.views.main.repository.form_order

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.global_utils.services.api_services.MapServerService
import thousand.group.alcovitamobile.models.global.User

class FormOrderRepositoryImpl(private val mapServerService: MapServerService,
                              private val service: ServerService,
                              private val schedulersProvider: SchedulersProvider,
                              private val storage: LocaleStorage) : FormOrderRepository {

    override fun getPlacesList(url: String): Single<List<String>> {
        return mapServerService.getPlacesList(url)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
            .flatMap {response ->
                val arrayList = mutableListOf<String>()
                // flatMap follows observeOn, so this parsing runs on the ui scheduler; each
                // "predictions" element adds its "description" string in order, so an empty array
                // yields an empty list.
                response.getAsJsonArray("predictions").forEach { arrayList.add(it.asJsonObject.get("description").asString) }
                Single.just(arrayList)
            }
    }

    override fun createFormedBasket(params: Map<String, RequestBody>): Completable {
        return service.createFormedBasket(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    override fun getUserModel(): User {
        // The !! throws when storage holds no user, so call this only after a user has been saved.
        return storage.getUserModel()!!
    }
}
