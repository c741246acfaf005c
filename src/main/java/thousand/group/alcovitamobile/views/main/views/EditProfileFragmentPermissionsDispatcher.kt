package thousand.group.alcovitamobile.views.main.views

import android.Manifest
import permissions.dispatcher.PermissionUtils

/**
 * Request code matched in onRequestPermissionsResult; other codes are ignored.
 */
internal const val REQUEST_TAKEPHOTOPERM = 0
/**
 * Storage and camera permissions all have to be granted before the photo dialog opens.
 */
internal val PERMISSION_TAKEPHOTOPERM = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
fun EditProfileFragment.takePhotoPermWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_TAKEPHOTOPERM)) {
        takePhotoPerm()
    } else {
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
                // A denial with no rationale left is treated as "never ask again".
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_TAKEPHOTOPERM)) {
                    onNeverAskAgainCamera()
                } else {
                    deniedTakePhotoPerm()
                }
            }
        }
    }
}
