// Stand-in for SpinnerDatePicker (not served here), written from the app's calls in
// SimpleDateTextView: the view handed to DatePickerDialog.OnDateSetListener. Day, month and year
// are three android.widget.NumberPicker spinners; the day range follows the month and year.
package com.tsongkha.spinnerdatepicker

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar

class DatePicker(
    context: Context,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int,
    showDaySpinner: Boolean,
    private val onChanged: () -> Unit
) : LinearLayout(context) {

    private val daySpinner = NumberPicker(context)
    private val monthSpinner = NumberPicker(context)
    private val yearSpinner = NumberPicker(context)

    val year: Int get() = yearSpinner.value
    /** Zero-based, like Calendar.MONTH. */
    val month: Int get() = monthSpinner.value
    val dayOfMonth: Int get() = daySpinner.value

    init {
        orientation = HORIZONTAL
        // The year range is fixed at 1900 to 2100 here, while the library's picker also takes its
        // bounds from the builder's minDate and maxDate.
        yearSpinner.minValue = 1900
        yearSpinner.maxValue = 2100
        yearSpinner.wrapSelectorWheel = false
        monthSpinner.minValue = 0
        monthSpinner.maxValue = 11
        monthSpinner.displayedValues = DateFormatSymbols.getInstance().shortMonths.copyOf(12)
        daySpinner.minValue = 1
        yearSpinner.value = year
        monthSpinner.value = monthOfYear
        updateDayRange()
        daySpinner.value = dayOfMonth
        if (!showDaySpinner) daySpinner.visibility = View.GONE
        val listener = NumberPicker.OnValueChangeListener { picker, _, _ ->
            if (picker !== daySpinner) updateDayRange()
            onChanged()
        }
        for (spinner in listOf(daySpinner, monthSpinner, yearSpinner)) {
            spinner.setOnValueChangedListener(listener)
            addView(spinner, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun updateDayRange() {
        val days = GregorianCalendar(yearSpinner.value, monthSpinner.value, 1)
            .getActualMaximum(Calendar.DAY_OF_MONTH)
        daySpinner.maxValue = days
    }
}
