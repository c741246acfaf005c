/*
 * Fetches the profile through the server service, subscribing on io and observing on ui, and
 * stores a User through local storage. The two methods are independent. A caller that wants the
 * fetched profile kept must pass it to saveUserModel itself.
 */
package thousand.group.alcovitamobile.views.main.repository.profile

import io.reactivex.Single
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.User

class ProfileRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : ProfileRepository {

    override fun getProfile(): Single<User> =
        service.getProfile()
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun saveUserModel(user: User) = storage.saveUserModel(user)
}
