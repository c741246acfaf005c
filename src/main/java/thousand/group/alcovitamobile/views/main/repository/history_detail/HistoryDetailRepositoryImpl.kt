/*
 * Sends a repeat-order request to ServerService for a basket id, subscribing on the io scheduler
 * and delivering completion or error on the ui scheduler.
 */
package thousand.group.alcovitamobile.views.main.repository.history_detail

import io.reactivex.Completable
import okhttp3.RequestBody
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

class HistoryDetailRepositoryImpl(private val service: ServerService,
                                  private val schedulersProvider: SchedulersProvider,
                                  private val storage: LocaleStorage) : HistoryDetailRepository {
    /**
     * The Completable carries no data; subscribers learn only whether the server call succeeded or
     * failed.
     */
    override fun repeatHistoryOrder(basketId: RequestBody): Completable {
        return service.repeatHistoryOrder(basketId)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

}
