/*
 * Turns a failed Retrofit call into error text and logs it under the caller's tag. The
 * throwable-based methods split on HttpException: an HTTP error yields text from its response's
 * error body, and any other throwable yields the localized internet-connection string from
 * ResourceManager. The response-based methods read the error body of a Response directly. Every
 * path that reads a body consumes it, and OkHttp lets a body be read only once.
 */
package thousand.group.alcovitamobile.global.helpers

import android.util.Log

import com.google.gson.JsonParser

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.system.ResourceManager

object ResErrorHelper {

    /**
     * When GsonHelper.getExceptionMessage throws a RuntimeException, the raw body is kept instead;
     * reading the body can throw IOException.
     */
    @Throws(IOException::class)
    internal fun showThrowableMessage(resourceManager: ResourceManager, tag: String, throwable: Throwable):String {
        var finalErrorMessages = ""
        if (throwable is HttpException) {
            val response = throwable.response()
            val errorMessages = response?.errorBody()?.string()
            // Without an error body the message stays empty; a body that is not a JSON object with a
            // string "message" field, such as a gateway's error page, is the message as it is.
            if (errorMessages != null) {
                finalErrorMessages = try {
                    GsonHelper.getExceptionMessage(errorMessages)
                } catch (e: RuntimeException) {
                    errorMessages
                }
                Log.i(tag, finalErrorMessages)
                Log.i(tag, "HttpException")
            }
        } else {

            Log.i(tag, throwable.localizedMessage.toString())

            finalErrorMessages = resourceManager.getString(R.string.error_internet_connection)
        }

        return finalErrorMessages
    }

    /**
     * Works like showThrowableMessage but returns the body unparsed; with no response or no body,
     * toString turns null into the text "null".
     */
    internal fun showThrowableMessageStr(resourceManager: ResourceManager, tag: String, throwable: Throwable):String {
        var finalErrorMessages = ""
        if (throwable is HttpException) {
            val response = throwable.response()
            val errorBody = response?.errorBody()
            val errorMessages = if (response == null || errorBody == null) null else errorBody.string()

            finalErrorMessages = errorMessages.toString()
            Log.i(tag, finalErrorMessages)
        } else {
            Log.i(tag, throwable.localizedMessage.toString())
            finalErrorMessages = resourceManager.getString(R.string.error_internet_connection)

        }
        return finalErrorMessages
    }

    /**
     * Needs a non-null error body holding a JSON object with a "message" field, or else !!,
     * asJsonObject or asString throws; a body of {"message":"Wrong code"} returns Wrong code.
     */
    @Throws(IOException::class)
    internal fun <T>showErrorMessage(tag: String, response: Response<T>): String {
        val jsonElement = JsonParser()
                .parse(response.errorBody()!!
                .string())
        val finalErrorMessage = jsonElement.asJsonObject
                .get("message")
                .asString
        Log.i(tag, finalErrorMessage)
        return finalErrorMessage
    }

    /**
     * Returns the raw body text, or "null" when the response has no error body.
     */
    internal fun <T>showErrorMessageString(tag: String, response: Response<T>): String {
        val errorMessages = response.errorBody()?.string()
        val finalErrorMessage = errorMessages.toString()
        Log.i(tag, finalErrorMessage)
        return finalErrorMessage
    }
}
