// Stand-in for CountryCodePicker (not served here), written from the app's calls in
// PhoneFormatEditText: defaultCountryCode, setCountryForPhoneCode, setOnCountryChangeListener and
// Country.phoneCode. It shows "+<code>" as text; a tap moves to the next code of a short list and
// tells the listener. No flags, no country list dialog.
package com.rilixtech.widget.countrycodepicker

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class Country(val phoneCode: String)

class CountryCodePicker(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    constructor(context: Context) : this(context, null)

    fun interface OnCountryChangeListener {
        fun onCountrySelected(selectedCountry: Country)
    }

    private val phoneCodes = listOf("7", "375", "380", "996", "998")

    val defaultCountryCode: String = phoneCodes[0]

    private var selectedCode: String = defaultCountryCode
    private var listener: OnCountryChangeListener? = null

    init {
        text = "+$selectedCode"
        setOnClickListener {
            val next = (phoneCodes.indexOf(selectedCode) + 1) % phoneCodes.size
            select(phoneCodes[next])
            listener?.onCountrySelected(Country(selectedCode))
        }
    }

    /** Shows the given code; the listener is told only of the user's taps. */
    fun setCountryForPhoneCode(phoneCode: Int) {
        select(phoneCode.toString())
    }

    fun setOnCountryChangeListener(listener: OnCountryChangeListener?) {
        this.listener = listener
    }

    private fun select(code: String) {
        selectedCode = code
        text = "+$code"
    }
}
