/*
 * Holds at most one spinner dialog at a time.
 */
package thousand.group.alcovitamobile.global.helpers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * A blocking progress spinner over the screen while a request runs.
 */
class ProgressBarHelper(private val context: Context) {

    private var dialog: Dialog? = null

    fun showProgress() {
        // Repeated calls while the spinner is shown do nothing, so the dialogs do not stack.
        if (dialog?.isShowing == true) return
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            // Not cancelable, so the back button cannot remove it; only hideProgress does.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun hideProgress() {
        dialog?.dismiss()
        dialog = null
    }
}
