package thousand.group.alcovitamobile.global.helpers

import com.google.gson.Gson

/**
 * What the activity needs to know about a screen, carried in the fragment's tag as JSON: the
 * fragment's name, its bottom navigation item (null for none), whether the bottom navigation shows,
 * and the status bar colour.
 */
class MainFragmentHelper(
    val fragmentTag: String,
    val bottomNavPosition: Int? = null,
    val isShowBottomNavBar: Boolean = true,
    val statusBarColor: Int? = null
) {
    companion object {
        fun getJsonFragmentTag(helper: MainFragmentHelper): String = Gson().toJson(helper)

        // A tag that is not one of ours (a library's fragment) gives null.
        private fun parse(tag: String?): MainFragmentHelper? = try {
            Gson().fromJson(tag, MainFragmentHelper::class.java)
        } catch (e: Exception) {
            null
        }

        fun getTitle(tag: String?): String? = parse(tag)?.fragmentTag

        fun getStatusBarColorRes(tag: String): Int? = parse(tag)?.statusBarColor

        fun isShowBottomNavBar(tag: String): Boolean = parse(tag)?.isShowBottomNavBar ?: true

        fun getNavBarItemPos(tag: String): Int? = parse(tag)?.bottomNavPosition
    }
}
