/*
 * Hosts the sign-in and sign-up screens and returns a status code to whoever started it. The
 * intent's "BOOLEAN" extra is handed to the view model. The login fragment is placed first, and
 * only then is the view model asked to check the registration value. When ldOpenRegistrationPage
 * emits, the sign-up fragment is pushed on top of login. VK sign-in results come back through
 * onActivityResult and the VK callback, which tells the view model whether the login fragment is
 * on top. Any status code from ldFinishWithResult becomes the activity result and closes the
 * activity.
 */
package thousand.group.alcovitamobile.views.auth.views

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseActivity
import thousand.group.alcovitamobile.global.extentions.clearAndReplaceFragment
import thousand.group.alcovitamobile.global.extentions.getLastFragmentTag
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.auth.view_model.AuthViewModel

class AuthActivity : BaseActivity<AuthViewModel>(AuthViewModel::class) {
    override var layoutResId = R.layout.activity_auth

    /**
     * A missing extra reads as false. A null intent leaves the view model's flag untouched.
     */
    override fun initIntent(intent: Intent?) {
        intent?.let {
            viewModel.setShouldOpenRegistrationPage(
                intent.getBooleanExtra("BOOLEAN", false))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        openLoginFragment()
    }

    override fun initController() {

    }

    override fun initLiveData() {
        // Observers owned by this activity are removed before a new one is added. A repeated call
        // therefore never stacks observers that would finish the activity twice.
        viewModel.ldFinishWithResult.removeObservers(this)
        viewModel.ldFinishWithResult.observe(this, Observer {
            if (it != null) {
                finishActivityWithResult(it)
            }
        })

        viewModel.ldOpenRegistrationPage.removeObservers(this)
        // The emitted value is not inspected; any non-null value opens sign-up.
        viewModel.ldOpenRegistrationPage.observe(this, Observer {
            if (it != null) {
                openRegistrationFragment()
            }
        })

    }

    /**
     * When the helper resolves no color for the tag, the status bar falls back to colorAccent.
     */
    override fun fragmentLifeCycleController(tag: String) {
        val statusBarColorRes = MainFragmentHelper.getStatusBarColorRes(tag)
        if (statusBarColorRes != null) {
            changeStatusBarColor(statusBarColorRes)
        } else {
            changeStatusBarColor(R.color.colorAccent)
        }
    }

    /**
     * VK.onActivityResult returns true when it consumed the result and dispatched it to callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results not consumed by the VK SDK are passed on to the default handling
        if (!VK.onActivityResult(requestCode, resultCode, data, callback)) super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    private val callback = object : VKAuthCallback {
        // The top fragment's tag is compared with the literal "LoginFragment", so the view model
        // can tell a login from a sign-up started from the registration page.
        override fun onLogin(token: VKAccessToken) {
            val isLoginPage =
                supportFragmentManager.getLastFragmentTag() == "LoginFragment"
            viewModel.parseVkResponseData(token, isLoginPage)
        }

        override fun onLoginFailed(errorCode: Int) {
            // The error code is ignored; any failure simply logs the VK session out.
            VK.logout()
        }
    }

    private fun openLoginFragment() {
        val fragment = LoginFragment.newInstance()
        supportFragmentManager.clearAndReplaceFragment(
            R.id.fragment_container, fragment, fragment.fragmentMainTag
        )
        viewModel.checkOpenRegistrationValue()
    }

    /**
     * The fragment is added with a back-stack entry, so back returns to the login fragment beneath
     * it.
     */
    private fun openRegistrationFragment() {
        val fragment = SignUpFragment.newInstance()
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.fragment_container, fragment, fragment.fragmentMainTag
        )
    }

    private fun finishActivityWithResult(statusCode: Int) {
        // The status code is used directly as the activity result code.
        setResult(statusCode)
        finish()
    }
}
