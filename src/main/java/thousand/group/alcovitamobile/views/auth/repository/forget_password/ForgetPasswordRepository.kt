/*
 * Declares three server calls returning RxJava types and five setters for locally kept values such
 * as the access token, user and language.
 */
package thousand.group.alcovitamobile.views.auth.repository.forget_password

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.models.global.User

interface ForgetPasswordRepository {
    fun createVerifyCode(phone_country_code: RequestBody, phone: RequestBody, deviceType: RequestBody, deviceToken: RequestBody): Single<User>

    /**
     * A Completable carries no value: success is signalled only by completion, and any failure
     * arrives through onError.
     */
    fun checkVerifyCode(params: Map<String, RequestBody>): Completable

    fun editPassword(params: Map<String, RequestBody>): Single<User>

    fun setAccessToken(accessToken: String)

    fun saveUserModel(user: User)

    fun setLanguage(lang: String)

    fun setSound(sound: Int)

    fun setPush(push: Int)
}
