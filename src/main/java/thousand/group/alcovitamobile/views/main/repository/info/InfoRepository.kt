/*
 * Declares synchronous local session and settings operations, plus getInformPageCode, which
 * returns a deferred JsonObject for a given RequestBody.
 */
package thousand.group.alcovitamobile.views.main.repository.info

import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.RequestBody

interface InfoRepository {
    fun deleteUserModel()
    fun setLanguage(lang: String)
    fun setSound(sound: Int)
    fun setPush(push: Int)
    fun getPush(): Int
    fun saveUser(saveUser: Boolean)
    fun setAccessToken(accessToken: String)
    fun getInformPageCode(table: RequestBody): Single<JsonObject>
}
