/*
 * Declares sending an offline basket as a map of named multipart parts, and reading the stored
 * User model.
 */
package thousand.group.alcovitamobile.views.main.repository.qr_basket

import io.reactivex.Completable
import okhttp3.RequestBody
import thousand.group.alcovitamobile.models.global.User

interface QrBasketRepository {

    fun createOfflineBasket(params: MutableMap<String, RequestBody>): Completable
    fun getUserModel(): User
}
