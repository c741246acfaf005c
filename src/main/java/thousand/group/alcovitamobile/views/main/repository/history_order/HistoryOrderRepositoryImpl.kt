/*
 * Reads the access token straight from storage and loads order history pages from ServerService,
 * converting each response's data field into a HistoryOrder list.
 */
package thousand.group.alcovitamobile.views.main.repository.history_order

import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import thousand.group.alcovitamobile.global.helpers.GsonHelper
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.HistoryOrder

class HistoryOrderRepositoryImpl(private val service: ServerService,
                                 private val schedulersProvider: SchedulersProvider,
                                 private val storage: LocaleStorage) : HistoryOrderRepository {

    override fun getAccessToken(): String {
        return storage.getAccessToken()
    }

    /**
     * The page number goes to the service unchanged; map follows observeOn, so the conversion runs
     * on the ui scheduler.
     */
    override fun getHistoryOrders( page:Int): Single<List<HistoryOrder>> {
        return service.getHistoryOrders(page)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
            .map {
                // The anonymous TypeToken subclass keeps the List<HistoryOrder> type argument that
                // erasure would otherwise drop.
                GsonHelper.getObjectFromJson(it.data, object : TypeToken<List<HistoryOrder>>() {}.type)
            }
    }
}
