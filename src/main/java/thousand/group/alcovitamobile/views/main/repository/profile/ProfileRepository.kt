/*
 * Declares an asynchronous profile fetch and a synchronous call that stores a User model.
 */
package thousand.group.alcovitamobile.views.main.repository.profile

import io.reactivex.Single
import thousand.group.alcovitamobile.models.global.User

interface ProfileRepository {
    fun getProfile(): Single<User>
    fun saveUserModel(user: User)
}
