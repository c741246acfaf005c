/*
 * Contract that mixes local checks (token presence and the first-launch flag) with one server call
 * that returns a banner's HTML as a JSON object.
 */
package thousand.group.alcovitamobile.views.main.repository.activity

import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.RequestBody

interface MainRepository {
    fun tokenIsNotEmpty(): Boolean
    fun setFirstTimeLaunched(firstTimeLaunched: Boolean)
    fun isFirstTimeLaunched(): Boolean
    fun getBannerDetailHtml(web_view_id: RequestBody): Single<JsonObject>
}
