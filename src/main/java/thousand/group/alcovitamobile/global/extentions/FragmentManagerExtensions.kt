/*
 * Wraps FragmentManager transactions as one-call helpers: add or replace into a container, with or
 * without a back-stack entry named by the tag. It also clears the stack and finds fragments by
 * tag. Lookups read tags back through MainFragmentHelper.getTitle, so they only work for tags that
 * mapping understands.
 */
package thousand.group.alcovitamobile.global.extentions

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper

fun FragmentManager.removeFragmentByTag(tag:String){
    findFragmentByTag(tag)?.let {
        this.beginTransaction().remove(it).commit()
        // This pops the top back-stack entry whether or not it belongs to the removed fragment.
        popBackStack()
    }
}
inline fun FragmentManager.addFragment (@IdRes containerViewId: Int, fragment: Fragment, tag: String) {
    beginTransaction()
        .disallowAddToBackStack()
        .add(containerViewId, fragment,tag)
        .commit()
}
/**
 * commitAllowingStateLoss lets the replace run after state is saved, at the cost that it may be
 * lost on restore.
 */
inline fun FragmentManager.replaceFragment (@IdRes containerViewId: Int, fragment: Fragment, tag: String) {
    beginTransaction()
        .disallowAddToBackStack()
        .replace(containerViewId, fragment,tag)
        .commitAllowingStateLoss()
}
inline fun FragmentManager.replaceFragmentWithBackStack (@IdRes containerViewId: Int, fragment: Fragment, tag: String) {
    beginTransaction()
        .replace(containerViewId, fragment,tag)
        .addToBackStack(tag)
        .commit()
}
inline fun FragmentManager.addFragmentWithBackStack (@IdRes containerViewId: Int, fragment: Fragment, tag: String) {
    beginTransaction()
        .add(containerViewId, fragment,tag)
        .addToBackStack(tag)
        .commit()
}

/**
 * func gets the open transaction and must return it. The result is commit's id, which is negative
 * when nothing was added to the back stack.
 */
inline fun FragmentManager.inTransaction(func: androidx.fragment.app.FragmentTransaction.() -> androidx.fragment.app.FragmentTransaction):Int = beginTransaction().func().commit()

fun FragmentManager.clearBackStack(){
    if (backStackEntryCount > 0)
        // A null name with INCLUSIVE pops every entry. The pop is queued, so in
        // clearAndReplaceFragment it runs before the replace that follows.
        popBackStack (null,FragmentManager.POP_BACK_STACK_INCLUSIVE)
}
fun FragmentManager.clearAndReplaceFragment (@IdRes containerViewId: Int, fragment: Fragment, tag: String) {
    clearBackStack()
    beginTransaction()
        .disallowAddToBackStack()
        .replace(containerViewId, fragment,tag)
        .commitAllowingStateLoss()
}
/**
 * Uses the tag of the last fragment in the manager's list, mapped through
 * MainFragmentHelper.getTitle.
 */
fun FragmentManager.getLastFragmentTag(): String? = if (this.fragments.isNullOrEmpty()) null else MainFragmentHelper.getTitle(this.fragments.last().tag)
/**
 * Returns the first fragment whose mapped, trimmed tag equals F's simple class name. Untagged
 * fragments are skipped, and null is returned when nothing matches.
 */
inline fun <reified F : Fragment> FragmentManager.findFragment(): F? {
    val fragmentClassName = F::class.java.simpleName
    for (f in fragments) {
        if (f.tag == null) continue

        val title = MainFragmentHelper.getTitle(f.tag)
        if (title != null && title.trim() == fragmentClassName) return f as F?
    }
    return null
}

/**
 * requireActivity throws if the fragment is not attached.
 */
fun Fragment.getSupportFragmentManager(): FragmentManager = requireActivity().supportFragmentManager
