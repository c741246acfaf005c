/*
 * Runs openFormPagePerm only once both fine and coarse location permissions are held, using the
 * PermissionsDispatcher library's PermissionUtils. A call to openFormPagePermWithPermissionCheck
 * does one of three things: it runs the action at once, it hands a request object to
 * showRatOpenFormPagePerm, or it asks the system for the permissions. The fragment must forward
 * its permission result to onRequestPermissionsResult, which decides between the action,
 * deniedOpenFormPagePerm and onNeverAskAgainOpenFormPagePerm.
 */
package thousand.group.alcovitamobile.views.main.views

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * Request code shared by both request paths and the result handler, so all three must agree.
 */
private const val REQUEST_OPENFORMPAGEPERM = 1

private val PERMISSION_OPENFORMPAGEPERM = arrayOf(
    "android.permission.ACCESS_FINE_LOCATION",
    "android.permission.ACCESS_COARSE_LOCATION")

fun FormOrderFragment.openFormPagePermWithPermissionCheck() {
    if ((PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_OPENFORMPAGEPERM))) {
        openFormPagePerm()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENFORMPAGEPERM)) {
            showRatOpenFormPagePerm(FormOrderFragmentOpenFormPagePermPermissionRequest(this))
        } else {
            requestPermissions(PERMISSION_OPENFORMPAGEPERM, REQUEST_OPENFORMPAGEPERM)
        }
    }
}

fun FormOrderFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENFORMPAGEPERM -> {
            // Succeeds only when every entry in grantResults is granted.
            if ((PermissionUtils.verifyPermissions(*grantResults))) {
                openFormPagePerm()
            } else {
                // A denial with no rationale to show is treated as a "never ask again" refusal.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENFORMPAGEPERM)) {
                    this.onNeverAskAgainOpenFormPagePerm()
                } else {
                    deniedOpenFormPagePerm()
                }
            }
        }
    }
}

private class FormOrderFragmentOpenFormPagePermPermissionRequest(target: FormOrderFragment) : PermissionRequest {

    /**
     * Held weakly so a pending rationale does not keep the fragment alive; if it is gone, proceed
     * and cancel do nothing.
     */
    private val weakTarget: WeakReference<FormOrderFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_OPENFORMPAGEPERM, REQUEST_OPENFORMPAGEPERM)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.deniedOpenFormPagePerm()
    }
}
