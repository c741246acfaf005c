/*
 * Recolors a DatePickerDialog's positive or negative button from a color resource id. Call after
 * show(), because the buttons do not exist until the dialog is created.
 */
package thousand.group.alcovitamobile.global.extentions

import android.app.DatePickerDialog
import android.content.DialogInterface

import androidx.core.content.ContextCompat

fun DatePickerDialog.setPositiiveBtnTextColor(colorRes:Int): DatePickerDialog {
    this.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, colorRes))
    return this
}

fun DatePickerDialog.setNegativeBtnTextColor(colorRes:Int): DatePickerDialog {
    this
        .getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(ContextCompat.getColor(context, colorRes ))
    return this
}
