/*
 * Retrofit interface that fetches a place list as a raw Gson JsonObject from a full URL given per
 * call, wrapped in an RxJava Single.
 */
package thousand.group.alcovitamobile.global_utils.services.api_services

import com.google.gson.JsonObject

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface MapServerService
{
    @GET
    fun getPlacesList(@Url url: String): Single<JsonObject>
}
