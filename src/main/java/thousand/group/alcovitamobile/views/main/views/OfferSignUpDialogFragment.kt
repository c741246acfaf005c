/*
 * Shows a sign-up offer dialog that the user closes with its close button or leaves for
 * registration. The registration button does not act directly: it calls the view model, and only
 * when ldGoToRegistrationPage emits does the dialog start AuthActivity and dismiss itself. Its tag
 * encodes screen settings, namely a visible bottom bar and a strongPink status bar, through
 * MainFragmentHelper.
 */
package thousand.group.alcovitamobile.views.main.views

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_dialog_offer_sign_up.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseDialogFragment
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.view_model.OfferSignUpViewModel

class OfferSignUpDialogFragment : BaseDialogFragment<OfferSignUpViewModel>(OfferSignUpViewModel::class) {

    override var layoutResId: Int = R.layout.fragment_dialog_offer_sign_up
    /**
     * The tag is the JSON form of a MainFragmentHelper built from fragmentTag, with the bottom bar
     * shown and the status bar colour strongPink.
     */
    override var fragmentMainTag: String = MainFragmentHelper
        .getJsonFragmentTag(MainFragmentHelper(fragmentTag, isShowBottomNavBar = true, statusBarColor = R.color.strongPink))

    override fun initView(savedInstanceState: Bundle?) {
        // Tapping outside the dialog does not cancel it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun initLiveData() {
        viewModel.ldGoToRegistrationPage.removeObservers(this)
        viewModel.ldGoToRegistrationPage.observe(this, Observer {
            if (it != null) {
                // AuthActivity is started before dismissing, because goToRegistration needs
                // requireActivity while the dialog is still attached.
                goToRegistration()
                dismiss()
            }
        })
    }

    override fun initController() {
        close_btn.setOnClickListener {
            dismiss()
        }

        btn_go_to_registration.setOnClickListener {
            viewModel.goToRegistrationPage()
        }
    }

    private fun goToRegistration() {
        val intent = Intent(requireActivity(), AuthActivity::class.java)
        // AuthActivity receives true under the key "BOOLEAN".
        intent.putExtra("BOOLEAN", true)
        startActivity(intent)
    }

    companion object {
        fun newInstance(): OfferSignUpDialogFragment {
            val fragment = OfferSignUpDialogFragment()
            // No arguments are needed, so an empty bundle is attached.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
