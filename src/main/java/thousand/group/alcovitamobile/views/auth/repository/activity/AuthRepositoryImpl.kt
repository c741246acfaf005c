/*
 * Answers the saved-user check by asking LocaleStorage directly, with no network call or scheduler
 * switch, so the result returns on the caller's thread.
 */
package thousand.group.alcovitamobile.views.auth.repository.activity

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider

/**
 *
 * Implementation class for [AuthRepository]
 *
 */
class AuthRepositoryImpl(
        private val service: ServerService,
        private val schedulersProvider: SchedulersProvider,
        private val storage: LocaleStorage
) : AuthRepository {

    /**
     * The result is whatever storage reports at call time; nothing is cached here.
     */
    override fun isUserSaved(): Boolean {
        return storage.isUserSaved()
    }

}
