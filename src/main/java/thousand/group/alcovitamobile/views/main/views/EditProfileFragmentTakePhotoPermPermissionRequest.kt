package thousand.group.alcovitamobile.views.main.views

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class EditProfileFragmentTakePhotoPermPermissionRequest(target: EditProfileFragment) : PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep the fragment alive. If it is gone,
     * proceed and cancel do nothing.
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
