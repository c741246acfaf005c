package thousand.group.alcovitamobile.global.extensions

import android.view.View

/**
 * Shows the view, or hides it without keeping its space.
 */
fun View.visible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}
