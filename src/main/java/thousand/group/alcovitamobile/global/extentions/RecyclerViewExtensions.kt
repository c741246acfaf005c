package thousand.group.alcovitamobile.global.extentions

import androidx.recyclerview.widget.RecyclerView

/**
 * Removes every decoration, so the next one added does not stack on the old ones.
 */
fun RecyclerView.clearItemDecorations() {
    while (itemDecorationCount > 0) removeItemDecorationAt(0)
}
