/*
 * Spinner adapter over nullable strings that inflates one layout for the closed spinner and
 * another for drop-down rows. A null or empty item shows the prompt string resource set through
 * setPromptText. The closed view also shows the hint resource set through setHintText.
 */
package thousand.group.alcovitamobile.global_utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import kotlinx.android.synthetic.main.custom_spinner_drop_down_item.view.*
import kotlinx.android.synthetic.main.custom_spinner_main_item.view.*
import thousand.group.alcovitamobile.R

class CustomSpinnerAdapter(val context: Context) : BaseAdapter(), SpinnerAdapter {

    /**
     * Entries may be null or empty; such entries are shown as the prompt text.
     */
    private val items: MutableList<String?> = mutableListOf()
    /**
     * String resource ids, 0 until their setters run; both are read at bind time, so set them
     * before the spinner first draws.
     */
    private var hintText: Int = 0
    private var promptText: Int = 0

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): String? = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Inflates a new view on every call and does not reuse convertView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        return LayoutInflater.from(context)
            .inflate(R.layout.custom_spinner_main_item, parent, false)
            .apply { prepareView(this, item) }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        return LayoutInflater.from(context)
            .inflate(R.layout.custom_spinner_drop_down_item, parent, false)
            .apply { prepareDropDownView(this, item) }
    }

    fun setItems(items: List<String?>){
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Does not notify the spinner, so already drawn views keep the old prompt until they are drawn
     * again.
     */
    fun setPromptText(promptText: Int){
        this.promptText = promptText
    }

    fun setHintText(hintText: Int){
        this.hintText = hintText
    }

    private fun prepareView(view: View, item: String?) {
        view.apply {
            simple_text.text =
                if (item.isNullOrEmpty())
                    this.context.getString(promptText)
                else
                    item
            // Every closed view shows the same hint, whatever the item is.
            top_hint.setText(hintText)
        }
    }

    /**
     * Drop-down rows show no hint, only the item or the prompt.
     */
    private fun prepareDropDownView(view: View, item: String?) {
        view.simple_drop_down_text.text =
            if (item.isNullOrEmpty())
                view.context.getString(promptText)
            else
                item
    }
}
