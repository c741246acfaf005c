/*
 * Hosts the main screens in one fragment container and lets the view model choose which screen to
 * show. On start and on each new intent, the view model gets the last fragment tag, the intent
 * action and a web view id. The activity observes the view model's LiveData and opens the matching
 * fragment, dialog or login activity. Most bottom-nav taps go through the view model, but Home
 * opens directly. When a fragment's lifecycle changes, its tag sets the status bar colour, whether
 * the bottom bar shows and which tab is checked.
 */
package thousand.group.alcovitamobile.views.main.views

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_main.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseActivity
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.ActivityResultConstants
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.clearAndReplaceFragment
import thousand.group.alcovitamobile.global.extentions.getLastFragmentTag
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.setChecked
import thousand.group.alcovitamobile.global.extentions.uncheckAllItems
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.view_model.MainViewModel

class MainActivity : BaseActivity<MainViewModel>(MainViewModel::class) {

    override var layoutResId: Int = R.layout.activity_main
    /**
     * Holds the dialog that openFirstRegistrationDialog showed, so that
     * closeFirstRegistrationDialog dismisses that same instance; it stays null until a dialog is
     * opened.
     */
    var dialogFragmentR: OfferSignUpDialogFragment? = null

    override fun initIntent(intent: Intent?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing "web_view_id" extra arrives as 0, and a null intent passes null for both the
        // action and the id.
        viewModel.checkAction(
                supportFragmentManager.getLastFragmentTag(),
                intent?.action,
                intent?.getLongExtra("web_view_id", 0))
    }

    override fun initLiveData() {
        viewModel.apply {
            // Each LiveData drops this activity's earlier observers before adding one, so calling
            // initLiveData again leaves one observer per stream instead of duplicates; every
            // observer ignores null values.
            openFavouriteFragment.removeObservers(this@MainActivity)
            openFavouriteFragment.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openFavouritesFragment()
            })

            openBasketFragment.removeObservers(this@MainActivity)
            openBasketFragment.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openBasketFragment()
            })

            openProfileFragment.removeObservers(this@MainActivity)
            openProfileFragment.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openProfileFragment()
            })

            openLoginActivity.removeObservers(this@MainActivity)
            openLoginActivity.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openLoginActivity()
            })

            openHomeFragment.removeObservers(this@MainActivity)
            openHomeFragment.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openHomeFragment()
            })

            ldOpenBannerDetail.removeObservers(this@MainActivity)
            ldOpenBannerDetail.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openBannerDetailFragment(it)
            })

            ldOpenBannerDetailWithoutClearing.removeObservers(this@MainActivity)
            ldOpenBannerDetailWithoutClearing.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openBannerDetailFragmentWithoutClearing(it)
            })

            ldOpenHomeFragmentWithWeb.removeObservers(this@MainActivity)
            ldOpenHomeFragmentWithWeb.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openHomeFragmentWithWeb(it)
            })

            ldOpenFirstRegistrationDialog.removeObservers(this@MainActivity)
            ldOpenFirstRegistrationDialog.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.openFirstRegistrationDialog()
            })

            ldCloseFirstRegistrationDialog.removeObservers(this@MainActivity)
            ldCloseFirstRegistrationDialog.observe(this@MainActivity, Observer {
                if (it != null)
                    this@MainActivity.closeFirstRegistrationDialog()
            })
        }
    }

    override fun initController() {
        bottomNavMain.setOnNavigationItemSelectedListener { item ->
            val fragment: Fragment? = supportFragmentManager.fragments.lastOrNull()
            when (item.itemId) {
                R.id.navigation_home -> {
                    // Home is opened here directly, while the other tabs ask the view model, which
                    // then signals back through its LiveData.
                    if (fragment !is HomeFragment)
                        openHomeFragment()
                }

                R.id.navigation_favourites -> {
                    if (fragment !is FavouritesFragment)
                        viewModel.openFavouriteFragment()
                }

                R.id.navigation_basket -> {
                    if (fragment !is BasketFragment)
                        viewModel.openBasketFragment()
                }

                R.id.navigation_profile -> {
                    if (fragment !is ProfileFragment)
                        viewModel.openProfileFragment()
                }
            }
            // Returning true lets the bottom bar show the tapped item as selected, even when no
            // navigation happened.
            true
        }
    }

    override fun fragmentLifeCycleController(tag: String) {
        // A library's own fragment (its tag is not a MainFragmentHelper tag) changes nothing here.
        MainFragmentHelper.getTitle(tag) ?: return
        // A tag with no status bar colour falls back to colorAccent.
        MainFragmentHelper.getStatusBarColorRes(tag)?.let {
            changeStatusBarColor(it)
        } ?: changeStatusBarColor(R.color.colorAccent)

        // The bottom bar's visibility comes from the tag's own setting.
        bottomNavMain.visible(MainFragmentHelper.isShowBottomNavBar(tag))

        // A screen with a tab position checks that tab; a screen with none unchecks every item.
        MainFragmentHelper.getNavBarItemPos(tag)?.let {
            bottomNavMain.setChecked(it)
        } ?: bottomNavMain.uncheckAllItems()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request and result codes go to the view model; the returned data is not used.
        viewModel.parseActivityResult(requestCode, resultCode)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Uses the intent passed in here, so a relaunch with a new action or web view id is routed
        // through the same checkAction path as the first launch.
        viewModel.checkAction(
                supportFragmentManager.getLastFragmentTag(),
                intent?.action,
                intent?.getLongExtra("web_view_id", 0))
    }

    private fun openHomeFragment() {
        val fragment = HomeFragment.newInstance()
        // Each tab screen is opened with clearAndReplaceFragment in the container, tagged with the
        // fragment's own fragmentMainTag, which fragmentLifeCycleController later reads.
        supportFragmentManager.clearAndReplaceFragment(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openHomeFragmentWithWeb(webViewId: Long) {
        // Same as openHomeFragment, but the web view id from the intent is handed to the new
        // HomeFragment.
        val fragment = HomeFragment.newInstance(webViewId)
        supportFragmentManager.clearAndReplaceFragment(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openBannerDetailFragment(code: String) {
        val fragment = BannerDetailFragment.newInstance(code)
        supportFragmentManager.clearAndReplaceFragment(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openBannerDetailFragmentWithoutClearing(code: String) {
        val fragment = BannerDetailFragment.newInstance(code)
        // This differs from openBannerDetailFragment only in using replaceFragmentWithBackStack
        // instead of clearAndReplaceFragment.
        supportFragmentManager.replaceFragmentWithBackStack(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openFavouritesFragment() {
        val fragment = FavouritesFragment.newInstance()
        supportFragmentManager.clearAndReplaceFragment(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openBasketFragment() {
        val fragment = BasketFragment.newInstance()
        supportFragmentManager.clearAndReplaceFragment(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openProfileFragment() {
        val fragment = ProfileFragment.newInstance()
        supportFragmentManager.clearAndReplaceFragment(R.id.fragment_container, fragment, fragment.fragmentMainTag)
    }

    private fun openFirstRegistrationDialog() {
        dialogFragmentR = OfferSignUpDialogFragment.newInstance()
        // The dialog is shown with its own fragmentMainTag as the tag.
        dialogFragmentR?.show(supportFragmentManager, dialogFragmentR?.fragmentMainTag)
    }

    private fun openLoginActivity() {
        // The login result comes back through onActivityResult with loginUserRequestCode and is
        // passed on to parseActivityResult.
        startActivityForResult(Intent(this, AuthActivity::class.java), ActivityResultConstants.loginUserRequestCode)
    }

    private fun closeFirstRegistrationDialog() {
        // Does nothing if no dialog has been opened yet.
        dialogFragmentR?.dismiss()
    }
}
