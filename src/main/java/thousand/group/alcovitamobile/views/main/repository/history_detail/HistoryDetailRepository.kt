/*
 * Declares a call that repeats a past order given its basket id.
 */
package thousand.group.alcovitamobile.views.main.repository.history_detail

import io.reactivex.Completable
import okhttp3.RequestBody

interface HistoryDetailRepository{
    fun repeatHistoryOrder(basketId: RequestBody): Completable
}
