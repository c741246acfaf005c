/*
 * Declares the order-form calls: place suggestions from a URL, basket creation from named
 * RequestBody parts, and reading the stored user.
 */
package thousand.group.alcovitamobile.views.main.repository.form_order

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.models.global.User

interface FormOrderRepository {
    fun getPlacesList(url: String): Single<List<String>>
    fun createFormedBasket(params: Map<String, @JvmSuppressWildcards RequestBody>): Completable
    fun getUserModel(): User
}
