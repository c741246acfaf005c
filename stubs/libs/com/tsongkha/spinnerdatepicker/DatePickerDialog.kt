// Stand-in for SpinnerDatePicker (not served here), written from the app's calls in
// SimpleDateTextView: the dialog SpinnerDatePickerDialogBuilder.build() returns, with its show()
// and the OnDateSetListener type. OK reports (view, year, monthOfYear (0-based), dayOfMonth).
package com.tsongkha.spinnerdatepicker

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper

import java.text.DateFormat
import java.util.GregorianCalendar

class DatePickerDialog(
    context: Context,
    spinnerTheme: Int,
    private val callback: OnDateSetListener?,
    private val showTitle: Boolean,
    showDaySpinner: Boolean,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int
) : AlertDialog(context) {

    interface OnDateSetListener {
        fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private val picker = DatePicker(
        if (spinnerTheme != 0) ContextThemeWrapper(context, spinnerTheme) else context,
        year, monthOfYear, dayOfMonth, showDaySpinner
    ) { updateTitle() }

    init {
        setView(picker)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ ->
            picker.clearFocus()
            callback?.onDateSet(picker, picker.year, picker.month, picker.dayOfMonth)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
        updateTitle()
    }

    private fun updateTitle() {
        if (!showTitle) return
        val date = GregorianCalendar(picker.year, picker.month, picker.dayOfMonth).time
        setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(date))
    }
}
