/*
 * Encodes a bitmap into memory and decodes it back, giving a new bitmap; the receiver itself is
 * not modified.
 */
package thousand.group.alcovitamobile.global.extentions

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

fun Bitmap.compressJPG(quality:Int): Bitmap {
    val out = ByteArrayOutputStream()
    // Quality runs 0–100, and lower values give more visible JPEG artifacts in the decoded copy.
    this.compress(Bitmap.CompressFormat.JPEG, quality, out)
    val byteArray = out.toByteArray()
    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
}

fun Bitmap.compressPNG(): Bitmap {
    val out = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument is ignored and the copy keeps the same pixels.
    this.compress(Bitmap.CompressFormat.PNG, 0, out)
    val byteArray = out.toByteArray()
    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
}
