/*
 * Builds a composite date field: a ConstraintLayout that, when created from XML, inflates
 * custom_date_text, shows an optional top hint and placeholder, and opens a spinner-style date
 * dialog when it or its inner text view is tapped. The picked date is formatted with the
 * format_date string, written into simple_text_view and passed to the callback set through
 * setDateTextCallback. Both dialogs start at the date read from calendar when the view is
 * constructed. Inflation and all listener setup run only when attrs is non-null, so the code-only
 * constructor leaves the view empty.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.util.Calendar

import thousand.group.alcovitamobile.R

class SimpleDateTextView : ConstraintLayout, DatePickerDialog.OnDateSetListener
{

    // Defaults to the runtime class's simple name, such as SimpleDateTextView.
    var cvTag: String = javaClass.simpleName

    // Read once at construction, and it must stay declared above both dialogs, because property
    // initializers run in declaration order and both dialogs read it.
    private val calendar     : Calendar     = Calendar.getInstance()
    private val datePickerDialog: DatePickerDialog =  DatePickerDialog(
        context,
        this,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )

    // Starts as a no-op, so a date can be picked before any callback is registered.
    private var dateSetCallback: (String)->Unit={

    }
    private val spinnerDatePickerDialog: com.tsongkha.spinnerdatepicker.DatePickerDialog = SpinnerDatePickerDialogBuilder()
        .context(context)
        .spinnerTheme(R.style.NumberPickerStyle)
        .showTitle(true)
        .showDaySpinner(true)
        .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        .callback(object : com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener{
            override fun onDateSet(view: com.tsongkha.spinnerdatepicker.DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // monthOfYear is zero-based, so the first month arrives as 0 and is written as 1.
                val text=String.format(context.getString(R.string.format_date),year, monthOfYear + 1, dayOfMonth)
                findViewById<TextView>(R.id.simple_text_view).text = text
                dateSetCallback(text)
            }

        })
        .build()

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
            val array = context.obtainStyledAttributes(
                attrs, R.styleable.SimpleDateTextView
            )

            var hint: String? = null
            var topHint:String?=null

            try {
                hint    = array.getString(R.styleable.SimpleDateTextView_sdt_a_hint)
                topHint = array.getString(R.styleable.SimpleDateTextView_sdt_b_top_hint)

            } finally {
                array.recycle()
            }

            // Inflate layout
            View.inflate(context, R.layout.custom_date_text, this)

            this.setOnClickListener {
                spinnerDatePickerDialog.show()
            }

            findViewById<TextView>(R.id.simple_text_view).setOnClickListener{
                spinnerDatePickerDialog.show()
            }


            if(topHint !=null)
                findViewById<TextView>(R.id.top_hint_et).text = topHint

            if(hint !=null)
                findViewById<TextView>(R.id.simple_text_view).text = hint

            // Swaps the text_layout background between the active and inactive drawables as
            // simple_text_view gains or loses focus.
            findViewById<TextView>(R.id.simple_text_view).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->

                var layoutDrawable = R.drawable.back_edit_text_focus_disactive

                if (hasFocus) {
                    layoutDrawable = R.drawable.back_edit_text_focus_active
                }

                findViewById<ConstraintLayout>(R.id.text_layout).setBackgroundResource(layoutDrawable)
            }

        }




    }


    // Handles the platform DatePickerDialog listener the same way as the spinner callback,
    // applying the same month shift before updating the text and calling the callback.
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int)
    {

        val text=String.format(context.getString(R.string.format_date),year, monthOfYear + 1, dayOfMonth)
        findViewById<TextView>(R.id.simple_text_view).text = text

        dateSetCallback(text)

    }



    // Replaces the previous callback rather than adding to it; the callback receives the formatted
    // date string.
    fun setDateTextCallback(dateSetCallback: (String) -> Unit) {
        this.dateSetCallback = dateSetCallback
    }


}
