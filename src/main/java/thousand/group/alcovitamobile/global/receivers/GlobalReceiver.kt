package thousand.group.alcovitamobile.global.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The local broadcast receiver of a view model: every registered action goes to both callbacks.
 * The standard callback filters the messages by activity itself; the custom one gets them all.
 */
class GlobalReceiver : BroadcastReceiver() {

    var callback: ((Intent) -> Unit)? = null

    var standartCallback: ((Intent) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        standartCallback?.invoke(intent)
        callback?.invoke(intent)
    }
}
