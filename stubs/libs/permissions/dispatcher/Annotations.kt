// Stand-in for the PermissionsDispatcher runtime (not served here), written from the app's calls:
// the annotations the fragments carry. No annotation processing runs; the app's committed
// *PermissionsDispatcher.kt files do the dispatching.
package permissions.dispatcher

@Target(AnnotationTarget.CLASS)
annotation class RuntimePermissions

@Target(AnnotationTarget.FUNCTION)
annotation class NeedsPermission(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnShowRationale(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnPermissionDenied(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnNeverAskAgain(vararg val value: String)
