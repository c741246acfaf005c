/*
 * Sends the offline basket map unchanged to the server service, running on io and completing on
 * ui. It also reads the User model from local storage.
 */
package thousand.group.alcovitamobile.views.main.repository.qr_basket

import io.reactivex.Completable
import okhttp3.RequestBody
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.User

class QrBasketRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
): QrBasketRepository {

    override fun createOfflineBasket(params: MutableMap<String, RequestBody>): Completable =
        service.createOfflineBasket(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    /**
     * The non-null assertion throws a NullPointerException when storage holds no user, so call
     * this only after a user model has been saved.
     */
    override fun getUserModel(): User = storage.getUserModel()!!

}
