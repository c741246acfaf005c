/*
 * Declares registration calls, a city list, a page-code lookup and setters for locally kept
 * values.
 */
package thousand.group.alcovitamobile.views.auth.repository.sign_up

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
import thousand.group.alcovitamobile.models.global.City
import thousand.group.alcovitamobile.models.global.User

/**
 *
 * Interface class for [SignUpRepository]
 *
 */
interface SignUpRepository {
    /**
     * register yields a plain String rather than a User; only registerVerifyCode produces the User
     * to be saved.
     */
    fun register(params: Map<String, RequestBody>): Single<String>

    fun registerVerifyCode(params: Map<String, RequestBody>): Single<User>

    fun setAccessToken(accessToken: String)

    fun setLanguage(lang: String)

    fun saveUserModel(user: User)

    fun getAllCities(): Single<List<City>>

    fun setSound(sound: Int)

    fun setPush(push: Int)

    fun getInformPageCode(table: RequestBody): Single<JsonObject>
}
