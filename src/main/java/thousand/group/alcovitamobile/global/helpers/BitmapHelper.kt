package thousand.group.alcovitamobile.global.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.net.URL
import kotlin.concurrent.thread

/**
 * Loads a bitmap off the main thread, scaled to the given size when one is given, and hands it to
 * the callback on that thread. A failed load calls nothing.
 */
object BitmapHelper {

    fun getBitmapFromUrl(context: Context, url: String, width: Int?, height: Int?, onLoaded: (Bitmap) -> Unit) {
        load(width, height, onLoaded) { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
    }

    fun getBitmapFromUri(context: Context, uri: Uri, width: Int?, height: Int?, onLoaded: (Bitmap) -> Unit) {
        load(width, height, onLoaded) {
            context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        }
    }

    private fun load(width: Int?, height: Int?, onLoaded: (Bitmap) -> Unit, decode: () -> Bitmap?) {
        thread {
            try {
                val bitmap = decode() ?: return@thread
                onLoaded(
                    if (width != null && height != null) Bitmap.createScaledBitmap(bitmap, width, height, true)
                    else bitmap
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
