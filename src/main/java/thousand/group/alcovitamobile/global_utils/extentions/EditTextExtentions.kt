/*
 * Makes an EditText report clicks through a gesture detector instead of the normal click listener.
 * Every touch event goes to the detector, and each completed single tap calls the handler with the
 * EditText itself.
 */
package thousand.group.alcovitamobile.global_utils.extentions

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.core.view.GestureDetectorCompat

private typealias OnClickHandler = (View) -> Unit

@SuppressLint("ClickableViewAccessibility")
fun EditText.setOnConsistentClickListener(doOnClick: OnClickHandler)
{
    val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean
        {
            doOnClick.invoke(this@setOnConsistentClickListener)
            return false
        }
    })

    // The listener passes on the detector's result, which stays false here, so the EditText's own
    // touch handling still runs after the tap is seen.
    setOnTouchListener { view, event -> gestureDetector.onTouchEvent(event) }
}
