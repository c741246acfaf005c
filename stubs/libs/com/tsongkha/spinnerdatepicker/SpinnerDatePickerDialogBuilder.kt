// Stand-in for SpinnerDatePicker (not served here), written from the app's calls in
// SimpleDateTextView: context, spinnerTheme, showTitle, showDaySpinner, defaultDate, callback, build.
package com.tsongkha.spinnerdatepicker

import android.content.Context

import java.util.Calendar

/**
 * Unlike the library's builder, this stub has no minDate or maxDate, so every dialog it builds
 * allows any date from 1900 to 2100.
 */
class SpinnerDatePickerDialogBuilder {

    private var context: Context? = null
    private var callback: DatePickerDialog.OnDateSetListener? = null
    private var spinnerTheme = 0
    private var showTitle = true
    private var showDaySpinner = true
    private val today = Calendar.getInstance()
    private var year = today.get(Calendar.YEAR)
    private var monthOfYear = today.get(Calendar.MONTH)
    private var dayOfMonth = today.get(Calendar.DAY_OF_MONTH)

    fun context(context: Context): SpinnerDatePickerDialogBuilder {
        this.context = context
        return this
    }

    fun callback(callback: DatePickerDialog.OnDateSetListener): SpinnerDatePickerDialogBuilder {
        this.callback = callback
        return this
    }

    fun spinnerTheme(spinnerTheme: Int): SpinnerDatePickerDialogBuilder {
        this.spinnerTheme = spinnerTheme
        return this
    }

    fun showTitle(showTitle: Boolean): SpinnerDatePickerDialogBuilder {
        this.showTitle = showTitle
        return this
    }

    fun showDaySpinner(showDaySpinner: Boolean): SpinnerDatePickerDialogBuilder {
        this.showDaySpinner = showDaySpinner
        return this
    }

    /** monthOfYear is zero-based, like Calendar.MONTH. */
    fun defaultDate(year: Int, monthOfYear: Int, dayOfMonth: Int): SpinnerDatePickerDialogBuilder {
        this.year = year
        this.monthOfYear = monthOfYear
        this.dayOfMonth = dayOfMonth
        return this
    }

    fun build(): DatePickerDialog {
        val context = this.context ?: throw IllegalStateException("context(...) was not called")
        return DatePickerDialog(
            context, spinnerTheme, callback, showTitle, showDaySpinner, year, monthOfYear, dayOfMonth
        )
    }
}
