/*
 * Contract for sending profile changes as a multipart request: text fields keyed in a map, plus an
 * optional image part, completing without a body.
 */
package thousand.group.alcovitamobile.views.main.repository.edit_profile

import io.reactivex.Completable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Part
import retrofit2.http.PartMap

interface EditProfileRepository {
    fun editUserParams(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
                       @Part image: MultipartBody.Part?): Completable
}
