/*
 * Implementation of the empty banner detail contract, built from the same three collaborators as
 * the other repositories: server service, scheduler provider and local storage.
 */
package thousand.group.alcovitamobile.views.main.repository.banner_detail

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

class BannerDetailRepositoryImpl(private val service: ServerService,
                                 private val schedulersProvider: SchedulersProvider,
                                 private val storage: LocaleStorage) : BannerDetailRepository {
}
