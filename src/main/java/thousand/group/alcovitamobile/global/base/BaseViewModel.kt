/*
 * A base ViewModel that reacts to the lifecycle it observes and links UI signals, connectivity
 * state and Rx subscriptions. On create it parses the arguments, calls the subclass's onStart,
 * starts network tracking and registers one local broadcast receiver. The show*, progress and
 * keyboard methods broadcast an intent stamped with the activity tag; the same receiver takes it
 * back, drops intents from other activities and posts the payload to a SingleLiveEvent for the
 * view to observe. On destroy it tears down subscriptions, the receiver and the network callback.
 */
package thousand.group.alcovitamobile.global.base

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.lang.reflect.Type
import java.util.Locale

import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.extentions.getActivityTag
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent

abstract class BaseViewModel(
    open val context: Context,
    open val resourceManager: ResourceManager,
    open val globalReceiver: GlobalReceiver,
    open var args: Bundle? = null,
    var intentActionsList: List<String>? = null
): ViewModel(), LifecycleObserver {
    /**
     * Defaults to the runtime subclass's simple name, not BaseViewModel.
     */
    var vmTag: String = this.javaClass.simpleName

    /**
     * The property vmTag already produces a JVM getter named getVmTag, so this function is renamed
     * on the JVM to avoid a signature clash; getParamsBundle below uses the same trick.
     */
    @JvmName("vmTagName")
    fun getVmTag(): String = vmTag

    /**
     * Makes onResume skip the first ON_RESUME, which follows onCreate, so onResumed only runs when
     * the screen is resumed again.
     */
    private var canDoOnResume = false
    /**
     * Stays false until the first onAvailable callback arrives, so checks made right after
     * creation report no internet.
     */
    private var internetAccess = false
    /**
     * These events are filled only by the standard receiver callback, after a broadcast round
     * trip, not directly by the show* methods.
     */
    val successStrLV = SingleLiveEvent<String>()
    val successIntLV = SingleLiveEvent<Int>()
    val errorStrLV = SingleLiveEvent<String>()
    val errorIntLV = SingleLiveEvent<Int>()
    val progressLV = SingleLiveEvent<Boolean>()
    val toastStrLV = SingleLiveEvent<String>()
    val toastIntLV = SingleLiveEvent<Int>()
    val openKeyboardLV = SingleLiveEvent<Boolean>()
    val closeKeyboardLV = SingleLiveEvent<Boolean>()
    abstract fun parseBundle(args: Bundle?)
    abstract fun internetSuccess()
    abstract fun internetError()
    abstract fun onStart()
    abstract fun onResumed()
    abstract fun onFinish()
    protected val gson = Gson()
    /**
     * A Type describing JsonObject, for passing to gson.fromJson.
     */
    protected val jsonType: Type = object : TypeToken<JsonObject>() {}.type
    protected val paramsBundle = Bundle()

    @JvmName("paramsBundleValue")
    protected fun getParamsBundle(): Bundle = paramsBundle
    /**
     * Read once at construction, so a later locale change is not reflected.
     */
    protected val localeCode: String = Locale.getDefault().language
    /**
     * One filter shared by registerStandartCallbacks and registerGlobalReceiver; actions only
     * accumulate in it.
     */
    private val filter = IntentFilter()
    private val compositeDisposable = CompositeDisposable()
    private var connManager: ConnectivityManager? = null
    /**
     * Used only below API 24, where the default-network callback is not available.
     */
    private val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()
    private val networkListener: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // The flag is set first, so isInternetActive() inside internetSuccess() already tells
            // the new state. The callbacks run on the connectivity thread, not the main thread.
            internetAccess = true
            internetSuccess()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            internetAccess = false
            internetError()
        }

        override fun onUnavailable() {
            super.onUnavailable()
            internetAccess = false
            internetError()
        }
    }

    /**
     * Each show* method uses the action name as the extra key too, which is the key the standard
     * callback reads back.
     */
    fun showMessageSuccess(message: String) {
        sendMessageReceiver("DIALOG_MESSAGE_SUCCESS_STR", "DIALOG_MESSAGE_SUCCESS_STR", message)
    }
    fun showMessageSuccess(message: Int) {
        sendMessageReceiver("DIALOG_MESSAGE_SUCCESS_INT", "DIALOG_MESSAGE_SUCCESS_INT", message)
    }
    fun showMessageError(message: String) {
        sendMessageReceiver("DIALOG_MESSAGE_ERROR_STR", "DIALOG_MESSAGE_ERROR_STR", message)
    }
    fun showMessageError(message: Int) {
        sendMessageReceiver("DIALOG_MESSAGE_ERROR_INT", "DIALOG_MESSAGE_ERROR_INT", message)
    }
    fun showMessageToast(message: String) {
        sendMessageReceiver("TOAST_MESSAGE_STR", "TOAST_MESSAGE_STR", message)
    }
    fun showMessageToast(message: Int) {
        sendMessageReceiver("TOAST_MESSAGE_INT", "TOAST_MESSAGE_INT", message)
    }

    protected fun connect(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Arguments are parsed before onStart so the subclass's start logic sees the parsed
        // values.
        args?.let {
            parseBundle(it)
        }
        onStart()
        addConnectionCallback()
        registerStandartCallbacks()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Example: the first resume after creation only sets the flag; a later resume, after
        // returning from another screen, calls onResumed.
        if (canDoOnResume) {
            onResumed()
        } else {
            canDoOnResume = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        onFinish()
        // clear disposes every added subscription but leaves the composite usable.
        compositeDisposable.clear()
        unRegisterGlobalReceiver()
        // If addConnectionCallback never ran, connManager is still null and nothing is
        // unregistered.
        connManager?.unregisterNetworkCallback(networkListener)
    }

    protected fun unRegisterGlobalReceiver() {
        // The receiver was registered through the application context, and the same receiver
        // instance must be passed to unregister it.
        LocalBroadcastManager.getInstance(context.applicationContext).unregisterReceiver(globalReceiver)
    }

    /**
     * Adds the actions to the shared filter, so any actions already in it, such as
     * intentActionsList, are registered in the same call.
     */
    private fun registerGlobalReceiver(vararg actionTextList: String) {
        actionTextList.forEach {
            filter.addAction(it)
        }
        LocalBroadcastManager.getInstance(context.applicationContext).registerReceiver(globalReceiver, filter)
    }

    /**
     * Every intent carries ACTIVITY_NAME so receivers can ignore it unless it came from their own
     * activity. The extra is added only when title and message are non-null; openKeyboard passes
     * null, so its intent holds just the action and the tag. A message matching none of the types
     * is dropped without error, and Parcelable is tested before the rest.
     */
    fun <T>sendMessageReceiver(action: String, title: String?, message: T){
        val sendIntent = Intent(action)
        sendIntent.putExtra("ACTIVITY_NAME", context.getActivityTag())
        if (title != null && message != null) {
            when (message) {
                is Parcelable -> {
                    sendIntent.putExtra(title, message)
                }
                is String -> {
                    sendIntent.putExtra(title, message)
                }
                is Boolean -> {
                    sendIntent.putExtra(title, message)
                }
                is Int -> {
                    sendIntent.putExtra(title, message)
                }
                is ArrayList<*> -> {
                    sendIntent.putExtra(title, message)
                }
                is Serializable -> {
                    sendIntent.putExtra(title, message)
                }
            }
        }
        // LocalBroadcastManager.getInstance returns one process-wide instance for any context, so
        // this reaches the receiver registered through the application context.
        LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent)
    }

    protected fun setGlobalReceiverCallback(onReceivedDataListener: (Intent) -> Unit) {
        // Replaces any earlier callback; standartCallback is set separately by
        // registerStandartCallbacks.
        globalReceiver.callback = onReceivedDataListener
    }

    protected fun addConnectionCallback() {
        connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connManager?.let {
            // From API 24 it follows the system default network; below that it listens for any
            // network with internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                it.registerDefaultNetworkCallback(networkListener)
            } else {
                it.registerNetworkCallback(networkRequest, networkListener)
            }
        }
    }

    fun showProgressBar(show: Boolean) {
        sendMessageReceiver("SHOW_PROGRESS_BAR", "SHOW_PROGRESS_BAR", show)
    }

    /**
     * K and V are inferred from the return type here as String and RequestBody.
     */
    protected fun parseRequestBodyMap(mapStr: String) : Map<String, RequestBody> {
        return parseParamsMap(mapStr)
    }

    fun openKeyboard() {
        sendMessageReceiver("OPEN_KEYBOARD", "OPEN_KEYBOARD", null)
    }

    fun closeKeyboard() {
        sendMessageReceiver("CLOSE_KEYBOARD", "CLOSE_KEYBOARD", null)
    }

    fun isInternetActive() = internetAccess

    /**
     * onTick does nothing, so only the end matters; for example allTime 3000 and periodTime 1000
     * runs onFinished after about three seconds.
     */
    fun doOnTimeFinished(allTime: Long, periodTime: Long, onFinished: () -> Unit) {
       val timer = object: CountDownTimer(allTime, periodTime) {
            override fun onTick(millisUntilFinished: Long) { }

            override fun onFinish() {
                onFinished()
            }
        }
        timer.start()
    }

    fun doIfInternetConnected(onInternetConnected: () -> Unit) {
        // Relies on the flag set by the network callback, so before the first onAvailable this
        // always shows the connection error.
        if (isInternetActive()) {
            onInternetConnected()
        } else {
            showMessageError(R.string.error_internet_connection)
        }
    }

    /**
     * standart callbacks
     */
    private fun registerStandartCallbacks() {
        // Subclass actions go into the filter first, so the single registerReceiver call below
        // covers them and the standard actions together.
        intentActionsList?.forEach {
            filter.addAction(it)
        }
        registerGlobalReceiver(
            "DIALOG_MESSAGE_SUCCESS_INT",
            "DIALOG_MESSAGE_SUCCESS_STR",
            "DIALOG_MESSAGE_ERROR_INT",
            "DIALOG_MESSAGE_ERROR_STR",
            "SHOW_PROGRESS_BAR",
            "TOAST_MESSAGE_INT",
            "TOAST_MESSAGE_STR",
            "OPEN_KEYBOARD",
            "CLOSE_KEYBOARD"
        )
        // Broadcasts from every screen reach this receiver, so it acts only when the sender's
        // activity tag is non-empty and equals this context's tag.
        globalReceiver.standartCallback = {
            val activityName = it.getStringExtra("ACTIVITY_NAME")
            val thisName = context.getActivityTag()
            Log.i("TestIntent", "activityName -> $activityName, thisName -> $thisName")
            if (!activityName.isNullOrEmpty() && activityName == thisName) {
                when (it.action) {
                    "TOAST_MESSAGE_INT" -> {
                        // getIntExtra returns 0 when the extra is missing, and
                        // parseStringOrIntLocaleMessage drops 0, so no zero resource id is posted.
                        val data = it.getIntExtra("TOAST_MESSAGE_INT", 0)
                        parseStringOrIntLocaleMessage("TOAST_MESSAGE_INT", data, toastIntLV)
                    }

                    "TOAST_MESSAGE_STR" -> {
                        val data = it.getStringExtra("TOAST_MESSAGE_STR")
                        parseStringOrIntLocaleMessage("TOAST_MESSAGE_STR", data, toastStrLV)
                    }

                    "CLOSE_KEYBOARD" -> {
                        closeKeyboardLV.postValue(true)
                    }

                    "OPEN_KEYBOARD" -> {
                        openKeyboardLV.postValue(true)
                    }

                    "DIALOG_MESSAGE_ERROR_INT" -> {
                        val data = it.getIntExtra("DIALOG_MESSAGE_ERROR_INT", 0)
                        parseStringOrIntLocaleMessage("DIALOG_MESSAGE_ERROR_INT", data, errorIntLV)
                    }

                    "DIALOG_MESSAGE_ERROR_STR" -> {
                        val data = it.getStringExtra("DIALOG_MESSAGE_ERROR_STR")
                        parseStringOrIntLocaleMessage("DIALOG_MESSAGE_ERROR_STR", data, errorStrLV)
                    }

                    "DIALOG_MESSAGE_SUCCESS_INT" -> {
                        val data = it.getIntExtra("DIALOG_MESSAGE_SUCCESS_INT", 0)
                        parseStringOrIntLocaleMessage("DIALOG_MESSAGE_SUCCESS_INT", data, successIntLV)
                    }

                    "DIALOG_MESSAGE_SUCCESS_STR" -> {
                        val data = it.getStringExtra("DIALOG_MESSAGE_SUCCESS_STR")
                        parseStringOrIntLocaleMessage("DIALOG_MESSAGE_SUCCESS_STR", data, successStrLV)
                    }

                    "SHOW_PROGRESS_BAR" -> {
                        // A missing extra reads as false and hides the progress bar.
                        val data = it.getBooleanExtra("SHOW_PROGRESS_BAR", false)
                        progressLV.postValue(data)
                    }
                }
            }
        }
    }

    /**
     * Null is skipped and Int 0 is treated as absent, matching the getIntExtra default; any
     * String, even empty, is posted, and other types are ignored.
     */
    private fun <T>parseStringOrIntLocaleMessage(key: String, data: T?, liveData: SingleLiveEvent<T>) {
        if (data != null) {
            when (data) {
                is Int -> {
                    if (data != 0) {
                        liveData.postValue(data)
                    }
                }
                is String -> liveData.postValue(data)
            }
        }
    }

    private fun <K, V> parseParamsMap(mapStr: String) : Map<K, V> {
        // Builds the Type from the generic parameters K and V and parses mapStr with a new Gson
        // instance.
        val myType: Type = object : TypeToken<Map<K, V>>() {}.type
        val parsedMap = Gson().fromJson<Map<K, V>>(mapStr, myType)
        return parsedMap
    }
}
