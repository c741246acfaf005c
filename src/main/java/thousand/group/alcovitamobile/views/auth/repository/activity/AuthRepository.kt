/*
 * Declares a single synchronous yes/no query for whether a user is saved.
 */
package thousand.group.alcovitamobile.views.auth.repository.activity

interface AuthRepository {
    fun isUserSaved(): Boolean
}
