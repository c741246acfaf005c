/*
 * Gates the photo action behind write-storage, read-storage and camera permissions.
 * takePhotoPermWithPermissionCheck runs takePhotoPerm right away when all three are held;
 * otherwise it shows the fragment's rationale dialog or asks the system directly. The fragment
 * forwards permission results to the onRequestPermissionsResult extension here, which maps them
 * back to the fragment's callbacks.
 */
package thousand.group.alcovitamobile.views.main.views

import android.Manifest
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * The only request code the result handler reacts to; any other code falls through the when and is
 * ignored.
 */
private const val REQUEST_TAKEPHOTOPERM = 0
private val PERMISSION_TAKEPHOTOPERM = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
fun EditProfileFragment.takePhotoPermWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_TAKEPHOTOPERM)) {
        takePhotoPerm()
    } else {
        // The rationale is shown when the user has denied these permissions before without
        // choosing "never ask again".
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_TAKEPHOTOPERM)) {
            showRatTakePhotoPerm(EditProfileFragmentTakePhotoPermPermissionRequest(this))
        } else {
            requestPermissions(PERMISSION_TAKEPHOTOPERM, REQUEST_TAKEPHOTOPERM)
        }
    }
}

fun EditProfileFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_TAKEPHOTOPERM -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                takePhotoPerm()
            } else {
                // After a denial, a missing rationale flag is taken to mean "never ask again",
                // which leads to the settings dialog; otherwise it is treated as a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_TAKEPHOTOPERM)) {
                    onNeverAskAgainCamera()
                } else {
                    deniedTakePhotoPerm()
                }
            }
        }
    }
}

internal class EditProfileFragmentTakePhotoPermPermissionRequest(target: EditProfileFragment) : PermissionRequest {
    /**
     * Held weakly so a pending request does not keep the fragment alive; if the fragment has been
     * collected, proceed and cancel do nothing.
     */
    private val weakTarget: WeakReference<EditProfileFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_TAKEPHOTOPERM, REQUEST_TAKEPHOTOPERM)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.deniedTakePhotoPerm()
    }

}
