package thousand.group.alcovitamobile.global.extentions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

// Unwraps context wrappers until an Activity is found and returns its class name
fun Context.getActivityTag(): String? {
    var context: Context = this
    while (true) {
        // Unwraps wrappers such as a themed context. A chain ending in a non-wrapper, like the
        // application context, yields null.
        when (context) {
            is Activity -> return context.javaClass.simpleName
            is ContextWrapper -> context = context.baseContext ?: return null
            else -> return null
        }
    }
}
