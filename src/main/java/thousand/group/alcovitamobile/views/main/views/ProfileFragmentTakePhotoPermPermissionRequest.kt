package thousand.group.alcovitamobile.views.main.views

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class ProfileFragmentTakePhotoPermPermissionRequest(target: ProfileFragment) : PermissionRequest {
    /**
     * Held weakly so a pending rationale won't keep the fragment alive; once it is collected, both
     * calls do nothing.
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
