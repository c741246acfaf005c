/*
 * A password input built from a layout, inflated into this ConstraintLayout, that holds an
 * EditText, a top hint label and an eye CheckBox. Construction reads three styled attributes
 * (text, hint, top hint), copies the ones that are set into the child views, and attaches two
 * listeners. The checkbox listener switches the field between masked and plain text. The focus
 * listener swaps the frame background and the eye drawable between active and inactive versions.
 * Callers then use clearText and getPasswordText.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import thousand.group.alcovitamobile.R

class PasswordEditText : ConstraintLayout {
    var cvTag: String = javaClass.simpleName

    private lateinit var view: View
    private lateinit var password_edit_text: EditText
    private lateinit var top_hint_et: TextView
    private lateinit var edit_text_layout: ConstraintLayout
    private lateinit var password_checkbox: CheckBox

    /**
     * Passes null to init, so no layout is inflated and the lateinit child fields stay unset.
     */
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }


    private fun init(attrs: AttributeSet?) {
        // Children are inflated only when attrs is non-null, so the view must come from XML or an
        // attrs constructor. Otherwise clearText and getPasswordText throw
        // UninitializedPropertyAccessException.
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText)
            val text: String?
            val hint: String?
            val top_hint: String?
            try {
                // All three values are read before the finally block recycles the TypedArray,
                // which must not be used after recycle.
                text = typedArray.getString(R.styleable.PasswordEditText_pet_a_text)
                hint = typedArray.getString(R.styleable.PasswordEditText_pet_b_hint)
                top_hint = typedArray.getString(R.styleable.PasswordEditText_pet_c_top_hint)
            } finally {
                typedArray. recycle()
            }


            // Inflating with this as the parent attaches the layout's children here, which lets
            // the findViewById calls below find them.
            view = View.inflate(
                context,
                R.layout.custom_password_edit_text,
                this@PasswordEditText
            )

            password_edit_text = this.findViewById(R.id.password_et)
            top_hint_et = this.findViewById(R.id.top_hint_et)
            edit_text_layout = this.findViewById(R.id.edit_text_layout)
            password_checkbox = this.findViewById(R.id.password_checkbox)

            if (this::view.isInitialized && this::password_edit_text.isInitialized && this::top_hint_et.isInitialized && this::edit_text_layout.isInitialized && this::password_checkbox.isInitialized) {
                // An attribute left out of the XML stays null, so whatever the layout sets for
                // that view is kept.
                if (top_hint != null) {
                    top_hint_et.text = top_hint
                }

                if (hint != null) {
                    password_edit_text.hint = hint
                }

                if (text != null) {
                    password_edit_text.setText(text)
                }

                password_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->

                    if (isChecked) {
                        // A null transformation shows the raw characters, while a
                        // PasswordTransformationMethod masks them.
                        password_edit_text.transformationMethod = null
                    } else {
                        password_edit_text.transformationMethod = PasswordTransformationMethod()
                    }
                    // Puts the cursor after the last character, so for "abc" the selection becomes
                    // 3.
                    password_edit_text.setSelection(password_edit_text.text.toString().length)

                }

                // Focus drives both the frame background and the eye icon, keeping them in the
                // same active or inactive state.
                password_edit_text.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        edit_text_layout.setBackgroundResource(R.drawable.back_edit_text_focus_active)
                        password_checkbox.setButtonDrawable(R.drawable.drawable_password_eye_active)

                    } else {
                        edit_text_layout.setBackgroundResource(R.drawable.back_edit_text_focus_disactive)
                        password_checkbox.setButtonDrawable(R.drawable.drawable_password_eye_disactive)

                    }
                }
            }
        }
    }

    fun clearText() {
        // Empties the editable in place and then removes focus from the checkbox, not from the
        // text field.
        password_edit_text.text.clear()
        password_checkbox.clearFocus()
    }

    fun getPasswordText():String {
        // Surrounding whitespace is dropped, so "  pw1 " returns "pw1".
        return password_edit_text.text.toString().trim()
    }
}
