package thousand.group.alcovitamobile.views.main.views

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

/**
 * Holds the fragment weakly so a pending request does not keep it alive. If the fragment is gone,
 * both calls do nothing.
 */
private class FormOrderFragmentOpenFormPagePermPermissionRequest(target: FormOrderFragment) : PermissionRequest {
    private val weakTarget: WeakReference<FormOrderFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // 1 is the request code returned with the permission result.
        target.requestPermissions(PERMISSION_OPENFORMPAGEPERM, 1)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.deniedOpenFormPagePerm()
    }
}
