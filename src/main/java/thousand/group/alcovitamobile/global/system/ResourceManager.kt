/*
 * Wraps a Context so callers can look up strings, colors, dimensions, drawables and typed arrays
 * by resource id without holding the Context themselves.
 */
package thousand.group.alcovitamobile.global.system

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

class ResourceManager(private val context: Context) {
    fun getString(
        @StringRes
        id: Int
    ) =
        context.getString(id)


    fun getColor(
        @ColorRes
        id: Int
    ) =
        ContextCompat.getColor(context, id)

    fun getDimension(
        @DimenRes
        id: Int
    ) =
        context.resources.getDimension(id)

    fun getDrawable(
        @DrawableRes
        id: Int
    ) =
        ContextCompat.getDrawable(context, id)

    /**
     * The returned TypedArray should be recycled by the caller after reading.
     */
    fun getArray(
        @ArrayRes
        id: Int
    ) =
        context.resources.obtainTypedArray(id)

}
