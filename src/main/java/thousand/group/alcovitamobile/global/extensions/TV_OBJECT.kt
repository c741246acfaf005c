package thousand.group.alcovitamobile.global.extensions

object TV_OBJECT {
    /**
     * Internal, so it is visible only inside this module.
     */
    internal val TAG = "TV_EXTENTIONS"
}
