/*
 * Builds a titled text field: a ConstraintLayout that, when created from XML, reads text, top
 * hint, edit hint and line count attributes, inflates custom_simple_title_edit_text and applies
 * them to the inner views, which it keeps in lateinit fields. Tapping anywhere on the composite
 * moves focus to the EditText, and focus changes swap the surrounding layout's background. getText
 * and getEditText read those fields, so they need the view to have been built with attributes;
 * otherwise the lateinit access throws.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import thousand.group.alcovitamobile.R

class SimpleTitleEditText : ConstraintLayout {

    private lateinit var view: View
    private lateinit var top_hint_et: TextView
    private lateinit var simple_edit_text: EditText
    private lateinit var edit_text_layout: ConstraintLayout

    var cvTag: String = javaClass.simpleName

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {

        if (attrs != null) {
            // Load attributes
            val array   = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleEditText)

            var text        : String? = null
            var topTextHint : String? = null
            var editHint    : String? = null
            // Falls back to one line when ste_b_lines is absent.
            var lineSizeHint= 1

            try {
                text        = array.getString(R.styleable.SimpleTitleEditText_ste_a_text)
                topTextHint = array.getString(R.styleable.SimpleTitleEditText_ste_d_top_hint)
                editHint    = array.getString(R.styleable.SimpleTitleEditText_ste_c_hint)
                lineSizeHint= array.getInt   (R.styleable.SimpleTitleEditText_ste_b_lines,1)

            } finally {
                array.recycle()
            }

            // Inflate layout
            view            = View.inflate(context, R.layout.custom_simple_title_edit_text, this)
            simple_edit_text= this.findViewById(R.id.simple_edit_text)
            edit_text_layout= this.findViewById(R.id.edit_text_layout)
            top_hint_et     = this.findViewById(R.id.top_hint_et)

            if(!this::view.isInitialized || !this::simple_edit_text.isInitialized
                || !this::edit_text_layout.isInitialized || !this::top_hint_et.isInitialized)
                return

            view.setOnClickListener {
                simple_edit_text.requestFocus()
            }

            simple_edit_text.inputType= InputType.TYPE_CLASS_TEXT
            // Sets the EditText's height to exactly lineSizeHint lines; for example, 3 from XML
            // gives a three-line box.
            simple_edit_text.setLines(lineSizeHint)

            if(topTextHint !=null)
                top_hint_et.text = topTextHint

            if(text !=null)
                simple_edit_text.setText(text)

            if(editHint !=null)
                simple_edit_text.hint = editHint

            // Gaining focus selects back_edit_text_focus_active for edit_text_layout, and losing
            // focus restores the inactive drawable.
            simple_edit_text.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->

                var layoutDrawable = R.drawable.back_edit_text_focus_disactive

                if (hasFocus) {
                    layoutDrawable = R.drawable.back_edit_text_focus_active
                }

                edit_text_layout.setBackgroundResource(layoutDrawable)
            }
        }
    }

    /**
     * Converts the EditText's current Editable contents to a String at the moment of the call.
     */
    fun getText():String {
        return simple_edit_text.text.toString()
    }

    fun getEditText():EditText {
        return simple_edit_text
    }

}
