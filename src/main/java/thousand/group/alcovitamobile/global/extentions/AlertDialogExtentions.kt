/*
 * Recolors an AlertDialog's positive or negative button from a color resource. Each returns the
 * dialog for chaining, and must run after show(), since buttons are null until then.
 */
package thousand.group.alcovitamobile.global.extentions

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

fun AlertDialog.setPositiiveBtnTextColor(colorRes:Int): AlertDialog {
    this.getButton(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(ContextCompat.getColor(context, colorRes))
    return this
}

fun AlertDialog.setNegativeBtnTextColor(colorRes:Int): AlertDialog {
    this.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(ContextCompat.getColor(context, colorRes ))
    return this
}
