package thousand.group.alcovitamobile.global.extentions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The hosting activity's fragment manager, as the property form of getSupportFragmentManager().
 */
val Fragment.supportFragmentManager: FragmentManager
    get() = getSupportFragmentManager()
