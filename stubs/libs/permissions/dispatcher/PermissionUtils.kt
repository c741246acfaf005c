// Stand-in for the PermissionsDispatcher runtime (not served here), written from the calls in the
// app's *PermissionsDispatcher.kt files.
package permissions.dispatcher

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {

    /** True when every one of the permissions is granted to the app. */
    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** True when the system asks for a rationale for at least one of the permissions. */
    fun shouldShowRequestPermissionRationale(fragment: Fragment, vararg permissions: String): Boolean {
        return permissions.any { fragment.shouldShowRequestPermissionRationale(it) }
    }

    /** True when every result is granted; an empty result (an interrupted request) is a denial. */
    fun verifyPermissions(vararg grantResults: Int): Boolean {
        return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
