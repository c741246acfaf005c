package thousand.group.alcovitamobile.global_utils.helpers

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Snaps a horizontal list to the item nearest the centre after a fling.
 */
class ItemSnapHelper : LinearSnapHelper()
