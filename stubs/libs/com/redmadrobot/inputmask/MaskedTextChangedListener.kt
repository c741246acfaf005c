// Stand-in for redmadrobot input-mask (not served here), written from the app's call in
// PhoneFormatEditText: installOn(editText, format, ValueListener). In the format, "[0]" is one
// digit (e.g. "[000]" is three) and every other character is a literal, as in the app's
// format_phone_number "([000]) [000]-[00]-[00]".
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

class MaskedTextChangedListener(
    format: String,
    private val valueListener: ValueListener?
) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    companion object {
        fun installOn(editText: EditText, primaryFormat: String, valueListener: ValueListener?): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, valueListener)
            editText.addTextChangedListener(listener)
            return listener
        }
    }

    /** One entry per mask position: null is a digit slot, a character is a literal. */
    private val mask: List<Char?> = parse(format)
    private val slotCount = mask.count { it == null }
    private var rewriting = false

    private fun parse(format: String): List<Char?> {
        val result = ArrayList<Char?>()
        var inSlots = false
        for (c in format) {
            when {
                c == '[' -> inSlots = true
                c == ']' -> inSlots = false
                inSlots -> result.add(null)
                else -> result.add(c)
            }
        }
        return result
    }

    /**
     * Walks the text along the mask: digits fill the slots, literals already typed are kept,
     * missing literals are put in before the next digit, anything else is dropped. Literals after
     * the last digit are not added, so they can be deleted.
     */
    private fun format(text: CharSequence): Pair<String, String> {
        val formatted = StringBuilder()
        val digits = StringBuilder()
        var t = 0
        var m = 0
        while (m < mask.size && t < text.length) {
            val slot = mask[m]
            val c = text[t]
            if (slot == null) {
                if (c.isDigit()) {
                    formatted.append(c)
                    digits.append(c)
                    m++
                }
                t++
            } else if (c == slot) {
                formatted.append(c)
                m++
                t++
            } else if (c.isDigit()) {
                formatted.append(slot)
                m++
            } else {
                t++
            }
        }
        return Pair(formatted.toString(), digits.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || rewriting) return
        val (formatted, extracted) = format(s)
        if (formatted != s.toString()) {
            rewriting = true
            s.replace(0, s.length, formatted)
            Selection.setSelection(s, s.length)
            rewriting = false
        }
        valueListener?.onTextChanged(extracted.length == slotCount, extracted, formatted)
    }
}
