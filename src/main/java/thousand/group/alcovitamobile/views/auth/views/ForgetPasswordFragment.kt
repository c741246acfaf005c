/*
 * Runs the password-reset screen as three layouts whose visibility the view model sets together.
 * User actions go straight to the view model: phone entry, code entry, sending the number, the new
 * password and back presses. The device's Firebase messaging token is also passed on. The view
 * model answers through LiveData, which drives the timer text and its enabled state, the "send
 * again" link, clearing the code and password fields, and closing. The fragment closes by removing
 * itself under the same tag it was created with.
 */
package thousand.group.alcovitamobile.views.auth.views

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.fragment_forget_password.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extensions.makeLinks
import thousand.group.alcovitamobile.global.extentions.removeFragmentByTag
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.auth.view_model.ForgetPasswordViewModel

class ForgetPasswordFragment :
    BaseFragment<ForgetPasswordViewModel>(ForgetPasswordViewModel::class) {
    override var layoutResId = R.layout.fragment_forget_password

    /**
     * The tag is a JSON-encoded helper carrying the bokaraGrey status bar color. The same string
     * is used at closePageL to find and remove this fragment.
     */
    override var fragmentMainTag: String =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(fragmentTag, statusBarColor = R.color.bokaraGrey)
        )

    companion object {
        fun newInstance(): ForgetPasswordFragment {
            // An empty arguments bundle is attached; no parameters are passed.
            return ForgetPasswordFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initController() {
        // The listener reports the current code together with a filled flag. The view model
        // decides what a complete or partial code means.
        codeView.setOnFilledListener { code, filled ->
            viewModel.onCodeFilled(code, filled)
        }

        send_number_btn.setOnClickListener {
            viewModel.sendNumberBtnClicked()
        }

        send_new_code_btn.setOnClickListener {
            // The password is read at click time, so the view model receives whatever is in the
            // field when the button is pressed.
            viewModel.editUser(password_new_edit_text.getPasswordText())
        }

        back_icon.setOnClickListener {
            // This goes through the activity's back dispatcher, so it reaches the callback below
            // like a system back press.
            requireActivity().onBackPressed()
        }

        // The callback is tied to this fragment's lifecycle and is removed when the fragment is
        // destroyed. Being enabled from the start, it takes back presses while registered, so the
        // view model handles every step back.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.onBackPressClicked()
            }
        })

        phone_edit.setOnPhoneFilled { phoneCountryCode, phoneNumber ->
            viewModel.setPhone(phoneCountryCode, phoneNumber)
        }

        // The token is fetched asynchronously. A failed task or a null result is ignored, so
        // setToken may never be called.
        val instance = FirebaseMessaging.getInstance()
        instance.token.addOnCompleteListener(OnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                if (token != null) {
                    // Set token.
                    Log.i(fragmentTag, "Device Token received")
                    viewModel.setToken(token)
                }
            }
        })

    }

    override fun initLiveData() {
        // Existing observers for this owner are removed first, so re-running initLiveData never
        // adds duplicate handlers.
        viewModel.cleanCodeL.removeObservers(this)
        viewModel.cleanCodeL.observe(this, Observer {
            if (it != null) {
                codeView.setText("")
            }
        })
        viewModel.timerTextL.removeObservers(this)
        viewModel.timerTextL.observe(this, Observer {
            if (it != null) {
                code_timer_text.text = it
            }
        })

        viewModel.timerTextEnabledL.removeObservers(this)
        viewModel.timerTextEnabledL.observe(this, Observer {
            if (it != null) {
                code_timer_text.isEnabled = it
            }
        })

        viewModel.setLayoutsVisibilityL.removeObservers(this)
        viewModel.setLayoutsVisibilityL.observe(this, Observer {
            if (it != null) {
                // The Triple's first, second and third values map in order to forget_layout_1,
                // forget_layout_2 and forget_layout_3.
                forget_layout_1.visibility = it.first
                forget_layout_2.visibility = it.second
                forget_layout_3.visibility = it.third
            }
        })

        viewModel.setSendCodeAgainTextLinkL.removeObservers(this)
        viewModel.setSendCodeAgainTextLinkL.observe(this, Observer {
            if (it != null) {
                // A missing text key yields "" and a missing color key yields 0.
                val text = it.getString("BUNDLE_TEXT", "")
                val color = it.getInt("BUNDLE_INT")
                // The text becomes a clickable link in the given color, and tapping it asks the
                // view model to resend the code.
                code_timer_text.makeLinks(Triple(text, color, View.OnClickListener {
                    viewModel.sendCodeAgain()
                }))
            }
        })

        viewModel.closePageL.removeObservers(this)
        viewModel.closePageL.observe(this, Observer {
            if (it != null) {
                // This removes the fragment under the same tag defined in fragmentMainTag.
                supportFragmentManager.removeFragmentByTag(fragmentMainTag)
            }
        })

        viewModel.clearPasswordL.removeObservers(this)
        viewModel.clearPasswordL.observe(this, Observer {
            if (it != null) {
                password_new_edit_text.clearText()
            }
        })

    }

    /**
     * This only delegates to the base implementation.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
