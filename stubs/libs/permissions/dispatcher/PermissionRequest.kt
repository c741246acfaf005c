// Stand-in for the PermissionsDispatcher runtime (not served here), written from the app's calls:
// the request handed to an @OnShowRationale method.
package permissions.dispatcher

interface PermissionRequest {
    fun proceed()
    fun cancel()
}
