/*
 * Declares looking up a User asynchronously by an identifier sent as a request body.
 */
package thousand.group.alcovitamobile.views.main.repository.qr_scanner

import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.models.global.User

interface QrScannerRepository {
    fun getUserById(userId: RequestBody): Single<User>
}
