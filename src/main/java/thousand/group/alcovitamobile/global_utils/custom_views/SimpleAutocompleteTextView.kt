/*
 * A compound view that inflates a layout with a label and an autocomplete field, fills them from
 * XML attributes, and reports focus changes. Children are set up only when an AttributeSet is
 * passed, so with the one-argument constructor, reading text or editText throws
 * UninitializedPropertyAccessException. On each focus change, the stored key and focus flag go to
 * the caller's callback and the container background is swapped. The key and callback can be set
 * at any time, because the listener reads them anew at every event.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import thousand.group.alcovitamobile.R

class SimpleAutocompleteTextView: ConstraintLayout {
    private lateinit var view: View
    private lateinit var edit_text_layout: ConstraintLayout
    private lateinit var top_hint_et: TextView
    var cvTag: String = this::class.java.simpleName
    private lateinit var simple_edit_text: AutoCompleteTextView
    /**
     * The default does nothing, so before setOnFocusChanged a focus change only swaps the
     * background.
     */
    private var onFocusChangeListener: (String, Boolean) -> Unit = {s, b -> }
    /**
     * Sent as the callback's first argument; it stays empty until setKey is called.
     */
    private var key: String = ""

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }


    private fun init(attrs: AttributeSet?) {
        // Without attributes nothing is inflated and no listener is attached.
        if (attrs == null) return
        context.obtainStyledAttributes(attrs, R.styleable.SimpleAutocompleteTextView).run {
            val text: String?
            val hint: String?
            val label: String?
            val maxLines: Int
            // All attribute values are read before recycle, because the TypedArray must not be
            // used afterwards.
            try {
                text = getString(R.styleable.SimpleAutocompleteTextView_sat_a_text)
                hint = getString(R.styleable.SimpleAutocompleteTextView_sat_c_hint)
                label = getString(R.styleable.SimpleAutocompleteTextView_sat_d_label)
                // One line is used when the attribute is absent.
                maxLines = getInt(R.styleable.SimpleAutocompleteTextView_sat_b_max_lines, 1)
            } finally {
                recycle()
            }

            // Passing this view as the root attaches the layout's children to it, which lets the
            // findViewById calls below find them.
            view = inflate(context, R.layout.custom_autocomplete_text_view, this@SimpleAutocompleteTextView)

            simple_edit_text = findViewById(R.id.simple_edit_text)
            edit_text_layout = findViewById(R.id.edit_text_layout)
            top_hint_et = findViewById(R.id.top_hint_et)

            if (
                this@SimpleAutocompleteTextView::view.isInitialized &&
                this@SimpleAutocompleteTextView::simple_edit_text.isInitialized &&
                this@SimpleAutocompleteTextView::edit_text_layout.isInitialized &&
                this@SimpleAutocompleteTextView::top_hint_et.isInitialized) {

                simple_edit_text.inputType = InputType.TYPE_CLASS_TEXT

                simple_edit_text.setLines(maxLines)

                // An absent attribute yields null, so the layout's own value is kept.
                label?.let { top_hint_et.text = it }
                text?.let { simple_edit_text.setText(it) }
                hint?.let { simple_edit_text.hint = it }

                simple_edit_text.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        // The callback runs before the background changes, with whatever key is
                        // current at that moment.
                        onFocusChangeListener.invoke(key, hasFocus)

                        edit_text_layout.setBackgroundResource(
                            when (hasFocus) {
                                true -> {
                                    R.drawable.back_edit_text_focus_active
                                }
                                else -> {
                                    R.drawable.back_edit_text_focus_disactive
                                }
                            }
                        )
                    }
                }

            }
        }
    }

    /**
     * Takes a String copy of the field's content at the moment of the call.
     */
    val text: String get() = simple_edit_text.text.toString()

    val editText: AutoCompleteTextView get() = simple_edit_text

    fun setOnFocusChanged(onFocusChangeListener: (String, Boolean) -> Unit) {
        this.onFocusChangeListener = onFocusChangeListener
    }

    fun setKey(key: String) {
        this.key = key
    }
}
