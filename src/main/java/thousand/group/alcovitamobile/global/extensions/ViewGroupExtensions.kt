/*
 * Inflates a layout with this group supplying layout params but not attached, so the caller adds
 * the view itself.
 */
package thousand.group.alcovitamobile.global.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
