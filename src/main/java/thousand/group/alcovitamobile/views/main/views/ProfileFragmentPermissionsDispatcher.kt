package thousand.group.alcovitamobile.views.main.views

import permissions.dispatcher.PermissionUtils

internal val PERMISSION_TAKEPHOTOPERM = arrayOf("android.permission.CAMERA")

/**
 * Must match the branch in onRequestPermissionsResult, which ignores any other request code.
 */
internal const val REQUEST_TAKEPHOTOPERM = 2

fun ProfileFragment.takePhotoPermWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_TAKEPHOTOPERM)) {
        takePhotoPerm()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_TAKEPHOTOPERM)) {
        showRatTakePhotoPerm(ProfileFragmentTakePhotoPermPermissionRequest(this))
    } else {
        requestPermissions(PERMISSION_TAKEPHOTOPERM, REQUEST_TAKEPHOTOPERM)    }
}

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
