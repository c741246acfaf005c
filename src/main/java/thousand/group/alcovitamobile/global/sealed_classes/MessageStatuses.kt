/*
 * Two-state success-or-error marker; each state is a singleton object, so states compare by
 * identity.
 */
package thousand.group.alcovitamobile.global.sealed_classes

sealed class MessageStatuses {
    object ON_SUCCESS : MessageStatuses()
    object ON_ERROR : MessageStatuses()

}
