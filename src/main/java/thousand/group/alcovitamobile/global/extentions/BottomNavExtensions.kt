/*
 * Clears or sets the checked item of a bottom navigation menu, treating group 0 as holding every
 * item.
 */
package thousand.group.alcovitamobile.global.extentions

import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.uncheckAllItems() {
    // An exclusive group always keeps one item checked, so exclusivity is switched off while items
    // are unchecked and restored afterwards.
    menu.setGroupCheckable(0, true, false)
    for (i in 0 until menu.size()) {
        val item = menu.getItem(i)
        item.isChecked = false
    }
    menu.setGroupCheckable(0, true, true)
}

fun BottomNavigationView.setChecked(position: Int) {
    uncheckAllItems()
    // Exclusivity stays off while checking the item, or the group would keep its previous
    // selection.
    menu.setGroupCheckable(0, true, false)
    try {
        val item = menu.getItem(position)
        item.isChecked = true
    } catch (e: Exception) {
        // Invalid positions leave all items unchecked
    }
    menu.setGroupCheckable(0, true, true)

}
