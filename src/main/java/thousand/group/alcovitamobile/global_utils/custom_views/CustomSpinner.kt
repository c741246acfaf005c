/*
 * A spinner that sends its items, prompt and hint to a CustomSpinnerAdapter and passes each
 * selected position to a lambda supplied by the caller. It has a transparent background and a
 * custom popup drawable. Every constructor calls init, which assigns the adapter. setItems,
 * setPromptText and setHintText all use that adapter, so they depend on init having run.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global_utils.adapters.CustomSpinnerAdapter

class CustomSpinner : AppCompatSpinner {

    private lateinit var adapter: CustomSpinnerAdapter
    private val spinnerList: MutableList<String?> = mutableListOf()

    var cvTag: String = javaClass.simpleName

    private var promptText = 0

    private var hintText = 0

    private fun init(attributeSet: AttributeSet?) {
        // The guard keeps a single adapter instance if init runs more than once on the same
        // object.
        if (!::adapter.isInitialized)
            adapter = CustomSpinnerAdapter(context)
        setAdapter(adapter)
        setPopupBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.custom_spinner_back))
        setBackgroundColor(Color.TRANSPARENT)
        // Selections reach listener only after setOnSelectedListener has been called. Any
        // selection reported before that is dropped by the isInitialized check.
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (::listener.isInitialized)
                    listener(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    fun setPromptText(promptText: Int) {
        this.promptText = promptText
        adapter.setPromptText(promptText)
    }

    fun setHintText(hintText: Int) {
        this.hintText = hintText
        adapter.setHintText(hintText)
    }

    fun setItems(mutableList: List<String?>) {
        // spinnerList is cleared and refilled, not replaced, so the adapter is given the same list
        // instance on every call.
        spinnerList.clear()
        spinnerList.addAll(mutableList)
        adapter.setItems(spinnerList)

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

    /**
     * Declared after the constructors and left unset until setOnSelectedListener. The
     * isInitialized check in the selection callback covers the time before it is set.
     */
    private lateinit var listener: (Int) -> Unit

    fun setOnSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
