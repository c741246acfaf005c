package thousand.group.alcovitamobile.global.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a horizontal list: each item but the last of itemCount items gets the spacing
 * after it.
 */
class HorizontalListItemDecoration(private val spacing: Int, private val itemCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) < itemCount - 1) outRect.right = spacing
    }
}
