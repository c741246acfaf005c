/*
 * Base activity that connects a Koin-resolved view model to standard screen feedback: message
 * dialogs, a progress indicator, toasts and keyboard show/hide, each driven by one of the view
 * model's LiveData. onCreate inflates the layout and registers the view model as a lifecycle
 * observer. It then subscribes those LiveData and hooks fragment lifecycle callbacks. Only after
 * that does it call the subclass hooks, in the order initIntent, initView, initLiveData,
 * initController. Touch dispatch hides the keyboard on later touches, and fragment start and pause
 * events pass fragment tags to fragmentLifeCycleController.
 */
package thousand.group.alcovitamobile.global.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.helpers.LocaleHelper
import thousand.group.alcovitamobile.global.helpers.MessageStatusHelper
import thousand.group.alcovitamobile.global.helpers.ProgressBarHelper
import thousand.group.alcovitamobile.global.sealed_classes.MessageStatuses
import thousand.group.alcovitamobile.views.main.views.MainActivity

abstract class BaseActivity<ViewModelType : BaseViewModel>(val clazz: KClass<ViewModelType>) : AppCompatActivity() {

    /**
     * Stays false until onCreate completes. While it is false, a touch with a focused view only
     * sets it instead of hiding the keyboard.
     */
    private var startFlag: Boolean = false

    /**
     * The type is resolved from the constructor's KClass because the generic parameter is erased
     * at runtime, and the activity itself is passed as the injection parameter.
     */
    protected val viewModel by viewModel<ViewModelType>(clazz = clazz) { parametersOf(this) }
    private val messageHelper by inject<MessageStatusHelper> { parametersOf(this) }
    private val progressHelper by inject<ProgressBarHelper> { parametersOf(this) }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hide the keyboard on touch once the activity has finished its initial setup
        if (currentFocus != null) {
            // Because onCreate sets the flag at its end, this skip only affects a touch dispatched
            // before creation finishes.
            if (startFlag) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    0
                )
            } else startFlag = true
        }
        // On the main screen, a touch outside the focused EditText drops its focus
        if (this.javaClass == MainActivity::class.java) {
            Log.d("TEST_FOCUS","touchevent")
            // Only a press is checked. For example, if the field's visible rectangle is
            // (0,100)-(1080,250), a press at (10,900) falls outside it, so the field loses focus
            // and the keyboard closes.
            if (ev?.action == MotionEvent.ACTION_DOWN) {
                var v = currentFocus
                if (v is EditText) {
                    var rect = Rect()
                    v.getGlobalVisibleRect(rect)
                    if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        Log.d("focus","touchevent")
                        v.clearFocus()
                        var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                }
            }
        }
        // The event is always forwarded, so the keyboard handling above never consumes a touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Read by setContentView inside onCreate, so a subclass must hold a valid layout id by then.
     */
    abstract var layoutResId: Int

    /**
     * Used as the log tag for fragment lifecycle reports.
     */
    var activityTag: String = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        lifecycle.addObserver(viewModel)
        // The standard observers are attached before initLiveData, so a subclass adds its own
        // observers on top of them.
        setStandartLiveDataCallback()
        // The callbacks are registered before initView, so fragments added during view setup are
        // already reported.
        registerFragmentLifecycle()
        initIntent(intent)
        initView(savedInstanceState)
        initLiveData()
        initController()
        startFlag = true
    }

    override fun onDestroy() {
        // The view model store is cleared before the observer is removed and before the superclass
        // teardown runs.
        viewModelStore.clear()
        lifecycle.removeObserver(viewModel)
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context?) {
        try {
            // A null base context skips attaching entirely. A ClassCastException from wrapping is
            // printed, and super.attachBaseContext is not reached in that case.
            if (newBase != null) super.attachBaseContext(LocaleHelper(newBase).wrap())
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the base context's configuration, which carries the LocaleHelper wrapping, but
     * restores the incoming uiMode so the day/night mode is kept.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.run {
            val uiMode = uiMode
            setTo(baseContext.resources.configuration)
            this.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    abstract fun initIntent(intent: Intent?)

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initLiveData()

    abstract fun initController()

    abstract fun fragmentLifeCycleController(tag: String)

    /**
     * Takes a color resource id and acts only on API 21+. For colorWhite, the status bar is white,
     * the navigation bar is black, and on API 23+ the light status bar flag is set. Any other
     * color sets systemUiVisibility to 0, which clears every visibility flag.
     */
    fun changeStatusBarColor(colorRess: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val color = ContextCompat.getColor(this, colorRess)
            var navigationColor = color
            if (colorRess == R.color.colorWhite) {
                navigationColor = ContextCompat.getColor(this, R.color.colorBlack)
            }
            val window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (colorRess == R.color.colorWhite)
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                else
                    window.decorView.systemUiVisibility = 0
            }
            window.statusBarColor = color
            window.navigationBarColor = navigationColor
        }
    }

    protected fun setStandartLiveDataCallback() {
        // Each LiveData has this activity's observers removed before a new one is attached, so a
        // repeated call does not show duplicate dialogs or toasts.
        viewModel.successStrLV.removeObservers(this)
        viewModel.successStrLV.observe(this, Observer { if (it != null) messageHelper.showMessageDialog(it, MessageStatuses.ON_SUCCESS) })

        viewModel.successIntLV.removeObservers(this)
        viewModel.successIntLV.observe(this, Observer { if (it != null) messageHelper.showMessageDialog(it, MessageStatuses.ON_SUCCESS) })

        viewModel.errorStrLV.removeObservers(this)
        viewModel.errorStrLV.observe(this, Observer { if (it != null) messageHelper.showMessageDialog(it, MessageStatuses.ON_ERROR) })

        viewModel.errorIntLV.removeObservers(this)
        viewModel.errorIntLV.observe(this, Observer { if (it != null) messageHelper.showMessageDialog(it, MessageStatuses.ON_ERROR) })

        viewModel.progressLV.removeObservers(this)
        // true shows the progress indicator, false hides it, and null is ignored.
        viewModel.progressLV.observe(this, Observer {
            if (it != null) {
                if (it)
                    progressHelper.showProgress()
                else progressHelper.hideProgress()
            }
        })

        viewModel.toastStrLV.removeObservers(this)
        // With an Int value, Toast.makeText treats the value as a string resource id.
        viewModel.toastStrLV.observe(this, Observer { if (it != null) Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })

        viewModel.toastIntLV.removeObservers(this)
        viewModel.toastIntLV.observe(this, Observer { if (it != null) Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })
        viewModel.openKeyboardLV.removeObservers(this)
        // Any non-null value triggers the action, whatever its content.
        viewModel.openKeyboardLV.observe(this, Observer { if (it != null) openKeyboard() })
        viewModel.closeKeyboardLV.removeObservers(this)
        viewModel.closeKeyboardLV.observe(this, Observer { if (it != null) closeKeyboard() })
    }

    protected fun closeKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                it.windowToken,
                0
            )
        }
    }

    protected fun openKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard state rather than only showing it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private fun registerFragmentLifecycle() {
        // The true argument makes child fragments of nested managers trigger these callbacks too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
                super.onFragmentPaused(fm, f)
                // Report the fragment now on top of the stack
                if (fm.fragments.isNotEmpty()) {
                    val fragment = fm.fragments[fm.fragments.size - 1]
                    val nameclass = fragment.tag
                    if (nameclass != null) {
                        Log.i(activityTag, nameclass)
                        fragmentLifeCycleController(nameclass)
                    }
                }
            }

            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                super.onFragmentStarted(fm, f)
                // Reports the started fragment's own tag, so a tag can reach the controller from
                // both callbacks.
                val nameclass = f.tag

                if (nameclass != null) {
                    Log.i(activityTag, nameclass)
                    fragmentLifeCycleController(nameclass)
                }
            }
        }, true)
    }
}
