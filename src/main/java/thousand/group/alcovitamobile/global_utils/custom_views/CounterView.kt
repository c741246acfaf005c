/*
 * A counter view built on a layout with a count text and minus and plus buttons. It reads the
 * starting count, the bounds and a localize flag from XML attributes. The buttons never change the
 * count themselves: within bounds they only notify the registered CountChangedListener. The count
 * changes only through the count property, or through minus() and plus() when the localize flag is
 * on, and every change is written to the text.
 */
package thousand.group.alcovitamobile.global_utils.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import thousand.group.alcovitamobile.R

class CounterView : ConstraintLayout {

    /**
     * Set by setOnCountChangedCallback. Until then the click handlers check isInitialized and
     * ignore taps.
     */
    private lateinit var countChangedListenerCallback: CountChangedListener

    var minCount = 0
        private set
    var maxCount = 0
    /**
     * Every assignment refreshes the text, including the one in init that runs before the layout
     * exists.
     */
    var count = 0
        set(value) {
            field = value
            updateCountText()
        }

    private var localizeCounter = false

    private fun init(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CounterView)
        try {
            // Count is read before the bounds and is never clamped. With cv_count 5 and cv_max 3
            // the count stays 5, and plus clicks never notify because 5 < 3 is false.
            count = ta.getInt(R.styleable.CounterView_cv_count, 0)
            maxCount = ta.getInt(R.styleable.CounterView_cv_max, 0)
            minCount = ta.getInt(R.styleable.CounterView_cv_min, 0)
            localizeCounter = ta.getBoolean(R.styleable.CounterView_cv_localize, false)
        } catch (e: Exception) {
        } finally {
            ta.recycle()
        }
        View.inflate(context, R.layout.custom_counter_view, this)
        // Set again here because the setter's earlier call ran before inflation and found no text
        // view.
        findViewById<TextView>(R.id.count_text).text = count.toString()
        findViewById<ImageButton>(R.id.minus_btn).setOnClickListener {
            if (::countChangedListenerCallback.isInitialized)
                // A tap at the lower bound is dropped: with count 0 and minCount 0, onMinus is not
                // sent.
                if (count > minCount)
                    countChangedListenerCallback.onMinus()
        }

        findViewById<ImageButton>(R.id.plus_btn).setOnClickListener {
            if (::countChangedListenerCallback.isInitialized)
                if (count < maxCount)
                    countChangedListenerCallback.onPlus()
        }
    }

    // The text view is absent until the layout has been inflated
    private fun updateCountText() {
        findViewById<TextView>(R.id.count_text)?.text = count.toString()
    }

    fun setMinCOunt(minCount: Int) {
        this.minCount = minCount
    }

    fun setOnCountChangedCallback(countChangedListenerCallback: CountChangedListener) {
        this.countChangedListenerCallback = countChangedListenerCallback
    }

    fun minus() {
        // Changes the count only when cv_localize was true. Otherwise the count keeps whatever
        // value the host assigns.
        if (count > minCount && localizeCounter)
            count--
    }

    fun plus() {
        if (count < maxCount && localizeCounter)
            count++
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

    interface CountChangedListener{
        fun onMinus()
        fun onPlus()
    }

    companion object {
        internal val TAG = "CounterView"
    }
}
