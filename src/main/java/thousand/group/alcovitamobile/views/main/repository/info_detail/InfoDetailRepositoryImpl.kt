/*
 * Implements the operation-free info detail contract, taking a server service, scheduler provider
 * and local storage as constructor dependencies.
 */
package thousand.group.alcovitamobile.views.main.repository.info_detail

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

/**
 * Each dependency is kept as a private read-only property, the same way the other repository
 * implementations keep theirs.
 */
class InfoDetailRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : InfoDetailRepository {
}
