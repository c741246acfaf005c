/*
 * Declares reading the stored access token and fetching one page of history orders.
 */
package thousand.group.alcovitamobile.views.main.repository.history_order

import io.reactivex.Single
import thousand.group.alcovitamobile.models.global.HistoryOrder

interface HistoryOrderRepository {
    fun getAccessToken() : String
    fun getHistoryOrders( page:Int): Single<List<HistoryOrder>>
}
