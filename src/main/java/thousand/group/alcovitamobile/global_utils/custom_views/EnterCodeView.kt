/*
 * A four-field code entry view. It inflates four EditTexts, moves focus forward when a field gets
 * text and back when a field is cleared. After every change it joins the trimmed field contents
 * and reports them, with a filled flag, to the listener. The optional ecv_text attribute pre-fills
 * the fields through setText at the end of init. checkEdits calls onFillListener with no
 * initialized check, so setOnFilledListener must run before it does.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.helpers.ExecHelper

class EnterCodeView : ConstraintLayout {

    private lateinit var onFillListener: (String, Boolean) -> Unit

    var cvTag: String = javaClass.simpleName
    private lateinit var view: View
    internal val editList : MutableList<EditText> = mutableListOf()
    private var text = ""
    private var filled = false

    private fun init(attributeSet: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.EnterCodeView)
        try {
            // When ecv_text is absent, the !! throws and the empty catch swallows it. text then
            // stays empty and setText pre-fills nothing.
            text = ta.getString(R.styleable.EnterCodeView_ecv_text)!!
        } catch (e: Exception) {
        } finally {
            ta.recycle()
        }
        view = View.inflate(context, R.layout.custom_enter_code_view, this)

        editList.add(view.findViewById(R.id.edit_1))
        editList.add(view.findViewById(R.id.edit_2))
        editList.add(view.findViewById(R.id.edit_3))
        editList.add(view.findViewById(R.id.edit_4))

        // Each watcher keeps its own index to find its neighbours. The last field has no next
        // field to move to, and the first has no previous one.
        editList.forEachIndexed { index, editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    val text = editable.toString()
                    // Advance to the next field on input, go back to the previous one when cleared
                    if (text.trim().isNotEmpty()) {
                        if (index < editList.size - 1)
                            editList[index + 1].requestFocus()
                    } else {
                        if (index > 0)
                            editList[index - 1].requestFocus()
                    }
                    // Runs after every edit, including the edits made in code by setText and
                    // clearEditText.
                    ExecHelper().execute { checkEdits() }
                }
            })
        }

        setText(text)
    }

    fun setText(text: String) {
        if (editList.isNotEmpty()) {
            clearEditText()
            // Each character goes into its own field. For "12", edit_1 gets 1 and edit_2 gets 2,
            // their watchers move focus along, and then focus returns to edit_1.
            for (i in 0 until text.length)
                editList[i].setText(text[i].toString())
            editList[0].requestFocus()
        }
    }

    private fun clearEditText() {
        for (editText in editList) {
            editText.clearFocus()
            editText.setText("")
        }
    }

    internal fun checkEdits() {
        // Rebuilt from scratch on each call. For fields "1", "2", " ", "4", trimming gives "124",
        // and since its length 3 is not 4, filled is false.
        this.text = ""
        editList.forEach { editText ->
            text += editText.text.toString().trim()
        }
        filled = text.length == editList.size
        onFillListener(text, filled)
    }

    fun setOnFilledListener(onFillListener: (String, Boolean) -> Unit) {
        this.onFillListener = onFillListener
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }
}
