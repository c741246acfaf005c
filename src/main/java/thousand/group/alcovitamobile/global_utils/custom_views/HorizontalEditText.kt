/*
 * Builds a compound text field on a ConstraintLayout. When XML attributes are supplied, it reads
 * text, hint, top hint and line count from the HorizontalEditText styleable, inflates
 * custom_horizontal_edit_text into itself, and applies those values to the inner EditText and
 * label. A click on the inflated view moves focus to the EditText. A focus change swaps the
 * surrounding layout's background between the active and inactive drawables. getText and editText
 * read the inner field, so they need init to have run with attributes.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import thousand.group.alcovitamobile.R

class HorizontalEditText : ConstraintLayout {

    var cvTag: String = this.javaClass.simpleName


    private lateinit var view: View
    private lateinit var simple_edit_text: EditText
    private lateinit var edit_text_layout: ConstraintLayout
    private lateinit var top_hint_et: TextView


    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
    ) : super(context, attrs, defStyle) {
        init(attrs)
    }

    @SuppressLint("CustomViewStyleable")
    private fun init(attrs: AttributeSet?) {
        // The one-argument constructor passes null, so a view built in code inflates nothing and
        // leaves every lateinit field unset.
        if (attrs == null)
            return

        val a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalEditText)

        var howMuchLines = 1
        var text: String?
        var hint: String?
        var topHint: String?
        try {
            text = a.getString(R.styleable.HorizontalEditText_het_a_text)
            hint = a.getString(R.styleable.HorizontalEditText_het_c_hint)
            topHint = a.getString(R.styleable.HorizontalEditText_het_d_top_hint)
            // If the attribute is absent, the line count falls back to one, the same as the
            // initial value.
            howMuchLines = a.getInt(R.styleable.HorizontalEditText_het_b_lines, 1)
        } finally {
            // Recycling sits in finally, so the TypedArray is released even if a read throws; the
            // values were copied into locals first.
            a.recycle()
        }



        // Passing this as the root attaches the inflated children here, which is why the
        // findViewById calls below find them.
        view = View.inflate(context, R.layout.custom_horizontal_edit_text, this@HorizontalEditText)

        simple_edit_text = findViewById(R.id.simple_edit_text)
        edit_text_layout = findViewById(R.id.edit_text_layout)
        top_hint_et = findViewById(R.id.top_hint_et)

        if (!this::view.isInitialized ||
            !this::simple_edit_text.isInitialized ||
            !this::edit_text_layout.isInitialized ||
            !this::top_hint_et.isInitialized
        )
            return

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                simple_edit_text.requestFocus()
            }
        })

        simple_edit_text.inputType = InputType.TYPE_CLASS_TEXT
        simple_edit_text.setLines(howMuchLines)


        // Each value is applied only when its attribute was present, so the layout's own defaults
        // stay otherwise.
        topHint?.let { top_hint_et.text = it }
        text?.let { simple_edit_text.setText(it) }
        hint?.let { simple_edit_text.setHint(it) }



        simple_edit_text.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                edit_text_layout.setBackgroundResource(
                    if (hasFocus)
                        R.drawable.back_edit_text_focus_active
                    else
                        R.drawable.back_edit_text_focus_disactive
                )
            }
        })

    }

    /**
     * Returns a String snapshot of the current content instead of the live Editable.
     */
    fun getText(): String {
        return simple_edit_text.text.toString()
    }

    val editText: EditText get() {
        return simple_edit_text
    }






}
