/*
 * Looks up a user by identifier through the server service, subscribing on io and emitting on ui.
 * It emits the User directly rather than a wrapped Response.
 */
package thousand.group.alcovitamobile.views.main.repository.qr_scanner

import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.User

class QrScannerRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : QrScannerRepository {

    /**
     * The identifier body is forwarded unchanged, so the caller must build it as a request body.
     */
    override fun getUserById(userId: RequestBody): Single<User> =
        service.getUserById(userId)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
}
