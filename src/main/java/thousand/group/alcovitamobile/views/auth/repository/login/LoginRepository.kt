/*
 * Declares two login calls and five setters for values kept locally.
 */
package thousand.group.alcovitamobile.views.auth.repository.login

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.models.global.User

/**
 *
 * Interface class for [LoginRepository]
 *
 */
interface LoginRepository {
    /**
     * Unlike loginBySocialMedia, the User comes wrapped in a retrofit Response, so the caller
     * reads the status and body itself.
     */
    fun login(params: Map<String, RequestBody>): Single<Response<User>>

    fun loginBySocialMedia(params: Map<String, RequestBody>): Single<User>

    fun setAccessToken(accessToken: String)

    fun setLanguage(lang: String)

    fun saveUserModel(user: User)

    fun setSound(sound: Int)

    fun setPush(push: Int)
}
