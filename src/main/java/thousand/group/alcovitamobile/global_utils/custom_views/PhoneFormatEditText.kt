/*
 * A compound phone-input view that inflates a layout holding a country-code picker (ccp) and a
 * masked text field, and reads an optional text, hint and top hint from XML attributes. The mask
 * listener stores the extracted number only when the mask is completely filled, and null
 * otherwise. The picker listener stores the selected phone code. Both listeners call onPhoneFilled
 * with (countryCode, phoneNumber). setPhoneData fills both widgets from code, so it relies on init
 * having inflated the layout.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import kotlinx.android.synthetic.main.custom_phone_format_edit_text.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.extensions.formPhoneNumberFormat

class PhoneFormatEditText : ConstraintLayout {

    var  cvTag : String = this.javaClass.simpleName

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs : AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle : Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * Defaults to a no-op so the listeners can call it before a caller registers one.
     */
    private var onPhoneFilled : (String?, String?) -> Unit = { _, _-> }

    fun setOnPhoneFilled(onPhoneFilled : (String?, String?) -> Unit) {
        this.onPhoneFilled = onPhoneFilled
    }

    var phoneNumber :  String? = null
        private set

    private var countryCode :  String? = null

    fun getPhonCountryCode() : String? {
        return countryCode
    }

    /**
     * countryCode must parse as an integer, such as "7", or parseInt throws NumberFormatException.
     * setText passes through the mask listener, which replaces phoneNumber with the extracted
     * value (or null if the mask isn't filled) and fires onPhoneFilled.
     */
    fun setPhoneData(countryCode: String, phoneNumber : String) {
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        phone_edit_text.setText(phoneNumber.formPhoneNumberFormat())
        ccp.setCountryForPhoneCode(Integer.parseInt(countryCode))
    }

    private fun init(attributeSet: AttributeSet?) {

        // Without XML attributes the view stays empty
        if (attributeSet == null) return

        var topHint : String? = null
        var hint : String? = null
        var text : String? = null

        attributeSet.let {

            // The TypedArray is recycled in finally so it is released even if a read throws.
            val styledAttr = context.obtainStyledAttributes(it, R.styleable.PhoneFormatEditText)

            try {
                text = styledAttr.getString(R.styleable.PhoneFormatEditText_pfet_a_text)
                hint = styledAttr.getString(R.styleable.PhoneFormatEditText_pfet_b_hint)
                topHint = styledAttr.getString(R.styleable.PhoneFormatEditText_pfet_c_top_hint)
            } finally {
                styledAttr.recycle()
            }
        }

        // Inflation must come before the synthetic view lookups below.
        View.inflate(context, R.layout.custom_phone_format_edit_text,this)

        // Tapping anywhere on the container moves focus to the phone field.
        setOnClickListener {
            this@PhoneFormatEditText.phone_edit_text.requestFocus()
        }

        this@PhoneFormatEditText.phone_edit_text.inputType = InputType.TYPE_CLASS_PHONE

        topHint?.let {
            this@PhoneFormatEditText.top_hint_et.text = it
        }

        text?.let {
            this@PhoneFormatEditText.phone_edit_text.setText(it)
        }

        hint?.let {
            this@PhoneFormatEditText.phone_edit_text.hint = it
        }


        // extractedValue holds the entered characters without the mask's literal characters.
        MaskedTextChangedListener.installOn(
            phone_edit_text,
            context.getString(R.string.format_phone_number),
            object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                    // Partial input reports null, so callers can treat the number as incomplete.
                    if(maskFilled) {
                        phoneNumber = extractedValue
                    }
                    else {
                        phoneNumber = null
                    }
                    onPhoneFilled.invoke(countryCode, phoneNumber)
                }
            })


        phone_edit_text.setOnFocusChangeListener { _, hasFocus ->

            edit_text_layout.setBackgroundResource(
                if(hasFocus) {
                R.drawable.back_edit_text_focus_active
                }
                else {
                    R.drawable.back_edit_text_focus_disactive
                }
            )
        }

        // Seeds the code from the picker's default so callbacks carry a code before the user picks
        // a country.
        this.countryCode = ccp.defaultCountryCode


        ccp.setOnCountryChangeListener { selectedCountry ->
            Log.i(cvTag, selectedCountry.phoneCode)
            this.countryCode = selectedCountry.phoneCode
            // Reuses the current phoneNumber, which is null while the mask is unfilled.
            onPhoneFilled.invoke(this.countryCode, phoneNumber)
        }

    }



}
