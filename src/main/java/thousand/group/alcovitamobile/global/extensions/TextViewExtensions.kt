/*
 * Turns given substrings of a TextView's current text into colored, clickable spans. The TextView
 * gets LinkMovementMethod so those spans receive taps.
 */
package thousand.group.alcovitamobile.global.extensions

import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

object TextViewExtensions {
    internal val TAG = "TV_EXTENTIONS"
}

fun TextView.makeLinks(
    vararg links: Triple<String, Int, View.OnClickListener>
) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Moving the selection to 0 clears the highlight the movement method leaves on a
                // tapped span. The view is then redrawn before the caller's listener runs.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.third.onClick(view)
            }
        }
        // Each link text must occur in the current text, because only its first occurrence is
        // styled. If it is absent, indexOf gives -1 and setSpan fails on that range.
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        spannableString.setSpan(
            clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(link.second), startIndexOfLink, startIndexOfLink + link.first.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // Without this movement method, ClickableSpan.onClick is never delivered.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}
