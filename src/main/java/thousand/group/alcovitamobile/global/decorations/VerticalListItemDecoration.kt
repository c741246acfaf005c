package thousand.group.alcovitamobile.global.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the rows of a vertical list: each row but the last of itemCount rows gets the spacing
 * below it.
 */
class VerticalListItemDecoration(private val spacing: Int, private val itemCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) < itemCount - 1) outRect.bottom = spacing
    }
}
