/*
 * Forwards the profile multipart data to ServerService, running it on the io scheduler and
 * reporting completion or error on the ui scheduler.
 */
package thousand.group.alcovitamobile.views.main.repository.edit_profile

import io.reactivex.Completable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

class EditProfileRepositoryImpl(private val service: ServerService,
                                private val schedulersProvider: SchedulersProvider,
                                private val storage: LocaleStorage) : EditProfileRepository {
    /**
     * A null image is forwarded unchanged to the service, and params are passed through without
     * adding or checking keys.
     */
    override fun editUserParams(params: Map<String, RequestBody>, image: MultipartBody.Part?): Completable {
        return service.editUserParams(params, image)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }
}
