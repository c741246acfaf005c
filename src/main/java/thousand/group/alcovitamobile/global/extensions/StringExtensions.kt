/*
 * String helpers for form input: trimming, validating an address against the platform email
 * pattern, and building a phone display string by inserting separators at fixed character
 * positions.
 */
package thousand.group.alcovitamobile.global.extensions

import android.text.TextUtils
import android.util.Patterns

fun String.getTrimmedText(): String {
    return this.trim()
}

fun String.isEmailValid(): Boolean {
    // An empty string is rejected before the pattern runs, and the whole string must match, not
    // just part of it.
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this)
        .matches()
}

// Formats a digit string as " (XXX) XXX-XX-XX"
fun String.formPhoneNumberFormat(): String {
    var result = ""
    for (i in 0 until this.length) {
        // For "7011234567" this gives " (701) 123-45-67". An empty string gives "", extra
        // characters follow with no separators, and a shorter input stops partway through the
        // pattern.
        when (i) {
            0 -> {
                result += " (" + this[i]
            }
            3 -> {
                result += ") " + this[i]
            }
            6, 8 -> {
                result += "-" + this[i]
            }
            else -> {
                result += this[i]
            }
        }
    }
    return result
}
