/*
 * Runs the camera permission flow for ProfileFragment. The check function calls takePhotoPerm at
 * once if the permission is held, shows a rationale with a request object if the system advises
 * one, and otherwise asks the system. The answer comes back through onRequestPermissionsResult,
 * matched by request code.
 */
package thousand.group.alcovitamobile.views.main.views

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

private val PERMISSION_TAKEPHOTOPERM = arrayOf("android.permission.CAMERA")

private const val REQUEST_TAKEPHOTOPERM = 2

fun ProfileFragment.takePhotoPermWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_TAKEPHOTOPERM)) {
        takePhotoPerm()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_TAKEPHOTOPERM)) {
        showRatTakePhotoPerm(ProfileFragmentTakePhotoPermPermissionRequest(this))
    } else {
        requestPermissions(PERMISSION_TAKEPHOTOPERM, REQUEST_TAKEPHOTOPERM)    }
}

/**
 * Request codes other than REQUEST_TAKEPHOTOPERM are ignored.
 */
fun ProfileFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_TAKEPHOTOPERM -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                takePhotoPerm()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_TAKEPHOTOPERM)) {
                onNeverAskAgainCamera()
            } else {
                deniedTakePhotoPerm()
            }
        }
    }
}

internal class ProfileFragmentTakePhotoPermPermissionRequest(target: ProfileFragment) : PermissionRequest {
    /**
     * The weak reference does not keep the fragment alive, so once it is collected, proceed and
     * cancel return without doing anything.
     */
    private val weakTarget: WeakReference<ProfileFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_TAKEPHOTOPERM, REQUEST_TAKEPHOTOPERM)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.deniedTakePhotoPerm()
    }
}
