/*
 * Wraps an AlertDialog with a single OK button that only closes it.
 */
package thousand.group.alcovitamobile.global.helpers

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.sealed_classes.MessageStatuses

/**
 * Shows a success or error message to the user in a dialog.
 */
class MessageStatusHelper(private val context: Context) {

    /**
     * Resolves the string resource and shows it through the text overload.
     */
    fun showMessageDialog(@StringRes message: Int, status: MessageStatuses) {
        showMessageDialog(context.getString(message), status)
    }

    fun showMessageDialog(message: String, status: MessageStatuses) {
        // Only ON_SUCCESS gets the success title; every other status gets the error title.
        AlertDialog.Builder(context)
            .setTitle(if (status == MessageStatuses.ON_SUCCESS) R.string.title_success else R.string.title_error)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
