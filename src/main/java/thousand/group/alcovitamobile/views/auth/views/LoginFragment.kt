/*
 * Runs the login screen: it sends a phone number and password to LoginViewModel and also offers
 * Google, VK and Facebook sign-in. initView builds the Google client and registers a Facebook
 * callback. initController wires the buttons and gets the Firebase messaging token for the view
 * model. initLiveData turns view-model events into clickable link text, navigation or a Facebook
 * logout. Google and Facebook results come back through onActivityResult. A Facebook login then
 * makes a Graph "me" request, and the view model parses the result.
 */
package thousand.group.alcovitamobile.views.auth.views

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKScope

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.extensions.makeLinks
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.custom_views.PasswordEditText
import thousand.group.alcovitamobile.global_utils.custom_views.PhoneFormatEditText
import thousand.group.alcovitamobile.views.auth.view_model.LoginViewModel

class LoginFragment: BaseFragment<LoginViewModel>(LoginViewModel::class) {

    override var layoutResId = R.layout.fragment_login

    /**
     * The tag comes from this fragment's tag and a grey status bar colour; the navigation methods
     * below use the target fragment's own fragmentMainTag as its back-stack tag.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(MainFragmentHelper(
            this.fragmentTag,
            statusBarColor = R.color.bokaraGrey
    ))

    companion object {
        // Arguments are set to an empty Bundle, so nothing is passed in.
        fun newInstance(): LoginFragment {
            val args = Bundle()
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created only in initView; onActivityResult and onDestroy throw if they run before it.
     */
    private lateinit var callbackManager: CallbackManager
    private var gso: GoogleSignInOptions? = null
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Lets onActivityResult tell the Google sign-in result apart from the results the Facebook
     * callbackManager consumes.
     */
    private val RC_SIGN_IN = 10

    /**
     * Requested when the VK button is pressed; this fragment does not handle the VK result itself.
     */
    private val VK_SCOPES = arrayListOf(
        VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL, VKScope.PHONE
    )

    override fun initView(savedInstanceState: Bundle?) {
        // requestIdToken asks for an ID token for the given web client id, and requestEmail asks
        // for the e-mail; the account handed to viewModel.loginByGoogle carries both.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(requireContext(), gso!!)

        callbackManager = CallbackManager.Factory.create()
        // Once registered, Facebook results passed through callbackManager.onActivityResult reach
        // facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
    }

    override fun initLiveData() {
        // Each observer is removed before it is added again, so repeated calls on this owner do
        // not stack duplicate observers.
        viewModel.setCreateAccountTextLV.removeObservers(this)
        viewModel.setCreateAccountTextLV.observe(this, Observer<Bundle> {
            if (it != null) {
                // The bundle keys must match the ones the view model writes; a missing text
                // becomes "" and a missing int becomes 0.
                requireView().findViewById<TextView>(R.id.bottom_desc_text).makeLinks(
                        Triple(it.getString("BUNDLE_TEXT", ""), it.getInt("BUNDLE_INT"), View.OnClickListener {
                            openSignUpFragment()
                        }))
            }
        })
        viewModel.setForgetPasswordTextL.removeObservers(this)
        viewModel.setForgetPasswordTextL.observe(this, Observer<Bundle> {
            if (it != null) {
                // This bundle uses different keys ("BUNDLE_STRING", "BUNDLE_INT_1") from the
                // create-account text above.
                requireView().findViewById<TextView>(R.id.forget_password_text).makeLinks(
                        Triple(it.getString("BUNDLE_STRING", ""), it.getInt("BUNDLE_INT_1"), View.OnClickListener {
                            openForgetPasswordFragment()
                        }))
            }
        })
        viewModel.ldOpenRegistrationPage.removeObservers(this)
        viewModel.ldOpenRegistrationPage.observe(this, Observer<Unit> {
            if (it != null) {
                openSignUpFragment()
            }
        })
        viewModel.ldOpenFacebookSignout.removeObservers(this)
        viewModel.ldOpenFacebookSignout.observe(this, Observer<Unit> {
            if (it != null) {
                LoginManager.getInstance().logOut()
            }
        })
    }

    override fun initController() {
        requireView().findViewById<AppCompatButton>(R.id.login_btn).setOnClickListener {
            // The password is read when the button is clicked, while the phone reaches the view
            // model earlier through setOnPhoneFilled.
            viewModel.onLoginBtnClicked(requireView().findViewById<PasswordEditText>(R.id.password_edit_text).getPasswordText())
        }
        requireView().findViewById<PhoneFormatEditText>(R.id.phone_edit).setOnPhoneFilled {
            phoneCountryCode, phoneNumber ->
            viewModel.setPhone(phoneCountryCode, phoneNumber)
        }
        // The token arrives asynchronously; on failure or a null result, setToken is never called.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful) {
                it.result?.let {
                    Log.i(fragmentTag, "Device Token received")

                    viewModel.setToken(it)
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_google).setOnClickListener { loginByGoogle() }
        requireView().findViewById<ImageButton>(R.id.btn_vk).setOnClickListener { VK.login(requireActivity(), VK_SCOPES) }
        // Permission names come from string resources, and the result returns through
        // onActivityResult to facebookCallback.
        requireView().findViewById<ImageButton>(R.id.btn_fb).setOnClickListener { LoginManager.getInstance().logInWithReadPermissions(this, mutableListOf(requireContext().getString(R.string.field_fb_email), requireContext().getString(R.string.field_fb_public_profile))) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook callbackManager first; only RC_SIGN_IN is then parsed
        // as a Google result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN)
            GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener {
                    viewModel.loginByGoogle(it)
                    // Signing out right after the account is handed over means the client does not
                    // keep that Google session.
                    googleSignInClient?.signOut()
                }
                .addOnFailureListener { it.printStackTrace() }
    }

    override fun onDestroy() {
        // Pairs with the registerCallback call in initView.
        LoginManager.getInstance().unregisterCallback(callbackManager)
        super.onDestroy()
    }

    fun openSignUpFragment() {
        val signUpFragment = SignUpFragment.newInstance()
        supportFragmentManager.replaceFragmentWithBackStack(R.id.fragment_container, signUpFragment, signUpFragment.fragmentMainTag)
    }

    fun openForgetPasswordFragment() {
        val forgetPasswordFragment = ForgetPasswordFragment.newInstance()
        supportFragmentManager.replaceFragmentWithBackStack(R.id.fragment_container,
                forgetPasswordFragment, forgetPasswordFragment.fragmentMainTag)
    }

    private fun loginByGoogle() {
        // Does nothing if the client was never built.
        googleSignInClient?.let { client ->
            startActivityForResult(client.signInIntent, RC_SIGN_IN)
        }
    }


    private fun loadUserProfile(newAccessToken: AccessToken) {
        // The callback passes the returned object to the view model, ignoring the response; the
        // requested fields come from string resources.
        val request =
            GraphRequest.newMeRequest(
                newAccessToken
            ) { obj, response ->
                viewModel.parseFacebookSuccessData(obj)
            }
        val parameters = Bundle()
        parameters.putString(resources.getString(R.string.field_fields), resources.getString(R.string.field_fields_params))
        request.parameters = parameters
        request.executeAsync()
    }

    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult?) {
            // A null result or token starts no profile request.
            result?.accessToken?.let(::loadUserProfile)
        }

        // Cancelling is ignored, so the screen stays as it was.
        override fun onCancel() {
        }

        override fun onError(error: FacebookException?) {
            // The view model decides how to report the error, which may be null.
            viewModel.onReceiveFacebookException(error)
        }

    }

}
