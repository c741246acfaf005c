/*
 * The sign-up screen: it connects the registration form, phone-code verification and Google, VK
 * and Facebook sign-in to SignUpViewModel. initView builds the Google client and registers the
 * Facebook callback. initLiveData subscribes to view-model LiveData that pushes texts, visibility,
 * spinner contents and navigation back into the views. initController forwards user input and the
 * Firebase messaging token to the view model. Google results arrive through onActivityResult, and
 * Facebook results arrive through callbackManager followed by a Graph request; this class only
 * starts the VK login and processes no VK result itself.
 */
package thousand.group.alcovitamobile.views.auth.views

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.OnBackPressedCallback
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

import kotlinx.android.synthetic.main.fragment_sign_up.view.*

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extensions.makeLinks
import thousand.group.alcovitamobile.global.extentions.removeFragmentByTag
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.auth.view_model.SignUpViewModel
import thousand.group.alcovitamobile.views.main.views.InfoDetailFragment

class SignUpFragment : BaseFragment<SignUpViewModel>(SignUpViewModel::class) {

    override var layoutResId = R.layout.fragment_sign_up
    /**
     * The tag is MainFragmentHelper serialised with this fragment's tag and a grey status bar;
     * closePageL later removes the fragment by this same tag.
     */
    override var fragmentMainTag = MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(this.fragmentTag, statusBarColor = R.color.bokaraGrey)
    )

    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var callbackManager: CallbackManager
    private var gso: GoogleSignInOptions? = null
    /**
     * onActivityResult matches this code to recognise the Google sign-in result; Facebook's
     * callbackManager sees every result before this match.
     */
    private val RC_SIGN_IN = 10
    /**
     * Permission scopes requested when the VK login is started from btn_vk.
     */
    private val VK_SCOPES = arrayListOf(VKScope.WALL, VKScope.PHOTOS, VKScope.EMAIL, VKScope.PHONE)

    /**
     * Only a success that carries an access token leads anywhere, by loading the profile; a null
     * result or token, or a cancel, is silently dropped, and errors go to the view model.
     */
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult?) {
            result?.accessToken?.let { loadUserProfile(it) }
        }

        override fun onCancel() {}
        override fun onError(error: FacebookException?) {
            viewModel.onReceiveFacebookException(error)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Asks for an ID token for the web client id plus the email, so the account later passed
        // to viewModel.loginByGoogle carries both.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()


        // gso was assigned just above, so the non-null assertion does not throw here.
        googleSignInClient = GoogleSignIn.getClient(requireContext(), gso!!)
        // onActivityResult dereferences this lateinit, so it must be created in initView before
        // any activity result arrives.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)

    }

    override fun initLiveData() {
        // Observers are removed before observing again so that repeated initLiveData calls on the
        // same owner do not stack duplicate callbacks; the same pattern follows for every LiveData
        // below.
        viewModel.ldTermsParams.removeObservers(this)
        viewModel.ldTermsParams.observe(this, Observer {
            it?.let {
                setTermsParams(it)
            }
        })
        viewModel.cleanCodeL.removeObservers(this)
        viewModel.cleanCodeL.observe(this, Observer { it?.let { requireView().codeView.setText("") } })
        viewModel.timerTextL.removeObservers(this)
        viewModel.timerTextL.observe(this, Observer { it?.let { requireView().code_timer_text.text = it } })
        viewModel.timerTextEnabledL.removeObservers(this)
        viewModel.timerTextEnabledL.observe(this, Observer { it?.let { requireView().code_timer_text.isEnabled = it } })
        viewModel.sendCodeBtnEnabledParamsL.removeObservers(this)
        viewModel.sendCodeBtnEnabledParamsL.observe(this, Observer {
            it?.let {
                // The bundle carries the enabled flag under "BOOLEAN" and the alpha under "FLOAT";
                // a missing alpha falls back to 1f, i.e. fully opaque.
                requireView().assert_code_btn.isEnabled = it.getBoolean("BOOLEAN")
                requireView().assert_code_btn.alpha = it.getFloat("FLOAT", 1f)
            }
        })
        viewModel.setLayoutsVisibilityL.removeObservers(this)
        viewModel.setLayoutsVisibilityL.observe(this, Observer {
            it?.let {
                // first sets the registration panel's visibility and second sets the code
                // layout's, both as View visibility constants.
                requireView().menu_reg_panel.visibility = it.first
                requireView().forget_layout.visibility = it.second
            }
        })
        viewModel.setSendCodeAgainTextLinkL.removeObservers(this)
        viewModel.setSendCodeAgainTextLinkL.observe(this, Observer {
            it?.let {
                // Turns the given text inside the timer label into a clickable link, coloured by
                // the bundled resource id, that asks the view model to resend the code; a missing
                // text becomes "".
                requireView().code_timer_text.makeLinks(Triple(it.getString("BUNDLE_TEXT", ""), it.getInt("BUNDLE_INT"), View.OnClickListener {
                    viewModel.sendCodeAgain()
                }))
            }
        })
        viewModel.closePageL.removeObservers(this)
        viewModel.closePageL.observe(this, Observer {
            it?.let {
                // The page closes itself by removing its own fragment through the tag built for
                // fragmentMainTag.
                getSupportFragmentManager().removeFragmentByTag(fragmentMainTag)
            }
        })
        viewModel.ldSetGenderParams.removeObservers(this)
        viewModel.ldSetGenderParams.observe(this, Observer {
            it?.let {
                setGenderSpinnerParams(it)
            }
        })
        viewModel.ldSetCitiesParams.removeObservers(this)
        viewModel.ldSetCitiesParams.observe(this, Observer {
            it?.let {
                setCitiesSpinnerParams(it)
            }
        })
        viewModel.ldSetSocialMediaResult.removeObservers(this)
        viewModel.ldSetSocialMediaResult.observe(this, Observer { it?.let { parseSocialMediaResult(it) } })
        viewModel.ldOpenFacebookSignout.removeObservers(this)
        // Ends the Facebook session whenever the view model signals it.
        viewModel.ldOpenFacebookSignout.observe(this, Observer { it?.let { LoginManager.getInstance().logOut() } })
        viewModel.ldOpenTerms.removeObservers(this)
        viewModel.ldOpenTerms.observe(this, Observer { it?.let { openInfoDetailFragment(it) } })
    }

    override fun initController() {

        // Raw field contents are handed over unchecked; any validation happens in
        // signUpBtnClicked.
        requireView().sign_btn.setOnClickListener {
            viewModel.signUpBtnClicked(
                    requireView().et_name.getText(),
                    requireView().et_email.getText(),
                    requireView().password_edit_text.getPasswordText()
            )
        }
        requireView().back_icon.setOnClickListener {
            // Goes through the activity's back dispatch, so it reaches the callback registered
            // below just like a hardware back press.
            requireActivity().onBackPressed()
        }
        requireView().phone_edit.setOnPhoneFilled { phoneCountryCode, phoneNumber ->
            viewModel.setPhone(phoneCountryCode, phoneNumber)
        }
        requireView().codeView.setOnFilledListener { value, isFilled ->
            viewModel.onCodeFilled(value, isFilled)
        }
        requireView().assert_code_btn.setOnClickListener {
            viewModel.assertBtnClicked()
        }
        // While this fragment's lifecycle is active, back presses reach onBackPressClicked instead
        // of the default handling, so the view model decides whether to step back from the code
        // layout or close the page.
        this.requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.onBackPressClicked()
            }
        })
        requireView().spin_gender.setOnSelectedListener { position ->
            viewModel.setGenderSelection(position)
        }
        requireView().spin_city.setOnSelectedListener { position ->
            viewModel.setCitiesSelection(position)
        }
        // The push token is fetched asynchronously; on failure or a null result setToken is never
        // called.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful) {
                it.result?.let { token ->
                    Log.i(fragmentTag, "Device Token: $token")
                    viewModel.setToken(token)
                }
            }
        }
        requireView().btn_google.setOnClickListener { loginByGoogle() }
        requireView().btn_vk.setOnClickListener { VK.login(requireActivity(), VK_SCOPES) }
        requireView().btn_fb.setOnClickListener {
            // Permission names come from string resources; the result returns via onActivityResult
            // into callbackManager and then facebookCallback.
            LoginManager.getInstance().logInWithReadPermissions(this, mutableListOf(requireContext().getString(R.string.field_fb_email),
                    requireContext().getString(R.string.field_fb_public_profile)))
        }
        requireView().tv_date.setDateTextCallback {
            viewModel.setDate(it)
        }
    }

    override fun onDestroy() {
        // LoginManager is a shared instance, so the callback is unregistered to stop it reaching a
        // destroyed fragment.
        LoginManager.getInstance().unregisterCallback(callbackManager)
        super.onDestroy()
    }

    /**
     * The Triple holds the hint resource, the prompt resource and the item list, in that order;
     * setCitiesSpinnerParams uses the same layout.
     */
    private fun setGenderSpinnerParams(parms: Triple<Int, Int, List<String?>>) {
        requireView().spin_gender.setHintText(parms.first)
        requireView().spin_gender.setPromptText(parms.second)
        requireView().spin_gender.setItems(parms.third)
    }

    private fun setCitiesSpinnerParams(parms: Triple<Int, Int, List<String?>>) {
        requireView().spin_city.setHintText(parms.first)
        requireView().spin_city.setPromptText(parms.second)
        requireView().spin_city.setItems(parms.third)
    }

    private fun loginByGoogle() {
        // Does nothing if the client was never built, i.e. before initView.
        googleSignInClient?.let {
            startActivityForResult(it.signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded to Facebook first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_SIGN_IN -> {
                // On success the account goes to the view model, then the Google client is signed
                // out so it holds no session; failures are only printed.
                GoogleSignIn.getSignedInAccountFromIntent(data)
                        .addOnSuccessListener {
                            viewModel.loginByGoogle(it)
                            googleSignInClient?.signOut()
                        }.addOnFailureListener {
                            it.printStackTrace()
                        }
            }
        }
    }

    private fun parseSocialMediaResult(data: Bundle) {
        // Only keys that are present overwrite a field, so a social result without an email leaves
        // the typed email as it is.
        data.getString("NAME")?.let { requireView().et_name.getEditText().setText(it) }
        data.getString("EMAIL")?.let { requireView().et_email.getEditText().setText(it) }
    }

    private fun loadUserProfile(newAccessToken: AccessToken) {
        // The callback hands the returned JSON to the view model once the asynchronous request
        // completes.
        val request = GraphRequest.newMeRequest(newAccessToken
        ) { json, _ -> viewModel.parseFacebookSuccessData(json) }

        Bundle().also { parameters ->
            parameters.putString(resources.getString(R.string.field_fields), resources.getString(R.string.field_fields_params))
            request?.let {
                it.parameters = parameters
                it.executeAsync()
            }
        }
    }

    private fun setTermsParams(data: Bundle) {
        // Adds two links to the bottom text, each with its own text and colour resource: privacy
        // policy and terms of use.
        requireView().bottom_desc_text.makeLinks(Triple(data.getString("PRIVACY_TEXT", ""), data.getInt("PRIVACY_COLOR_RES"), View.OnClickListener {
            viewModel.openPrivacyPolicy()
        }), Triple(data.getString("TERMS_TEXT", ""), data.getInt("TERMS_COLOR_RES"), View.OnClickListener {
            viewModel.openTermsOfUsePage()
        }))
    }

    private fun openInfoDetailFragment(urlData: Pair<String, String>) {
        // The Pair's first and second values go to newInstance in order, and the back stack lets
        // Back return to this screen.
        InfoDetailFragment.newInstance(urlData.first, urlData.second).let {
            getSupportFragmentManager().replaceFragmentWithBackStack(R.id.fragment_container, it, it.fragmentMainTag)
        }
    }

    companion object {
        /**
         * Created with an empty arguments bundle.
         */
        fun newInstance() = SignUpFragment().apply {
            arguments = Bundle()
        }
    }
}
