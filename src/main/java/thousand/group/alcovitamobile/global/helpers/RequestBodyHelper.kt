/*
 * Turns plain values into text/plain bodies and bitmaps into JPEG file parts.
 */
package thousand.group.alcovitamobile.global.helpers

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Builds the multipart parts of the API requests.
 */
object RequestBodyHelper {

    private val textType = MediaType.parse("text/plain")
    private val imageType = MediaType.parse("image/jpeg")

    /**
     * Uses toString(), so a null value is sent as the text "null".
     */
    fun getRequestBodyText(value: Any?): RequestBody = RequestBody.create(textType, value.toString())

    fun getMultipartData(name: String, bitmap: Bitmap): MultipartBody.Part {
        // Compressed at JPEG quality 90; the file name is the part name plus .jpg.
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        return MultipartBody.Part.createFormData(name, "$name.jpg", RequestBody.create(imageType, bytes))
    }
}
