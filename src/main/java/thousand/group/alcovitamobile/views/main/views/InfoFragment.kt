/*
 * Shows an about screen whose state comes entirely from InfoViewModel. initLiveData subscribes to
 * each LiveData it exposes and turns non-null values into UI actions: installing and filling the
 * list adapter, toggling the refresh spinner, confirming exit, switching to the auth screen,
 * pushing a detail screen, syncing the notification switch and showing the version. initController
 * sends user input back to the view model. An lvSetAdapter value must arrive before any lvSetList
 * value, because setList reads the lateinit adapter.
 */
package thousand.group.alcovitamobile.views.main.views

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_info.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.adapters.InfoParamsAdapter
import thousand.group.alcovitamobile.models.locale.InfoParams
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.view_model.InfoViewModel

class InfoFragment : BaseFragment<InfoViewModel>(InfoViewModel::class) {

    lateinit var adapter: InfoParamsAdapter
    override fun initView(savedInstanceState: Bundle?) {
            title_text.setText(R.string.label_about)

    }

    override var layoutResId = R.layout.fragment_info

    /**
     * Built once per instance from this fragment's tag, BUTTON_POSITION, SHADOW_ON and the pink
     * color, all wrapped by MainFragmentHelper.
     */
    override var fragmentMainTag =
        MainFragmentHelper.getJsonFragmentTag(
            MainFragmentHelper(
                getFragmentTag(), BUTTON_POSITION,
                SHADOW_ON, R.color.strongPink
            )
        )


    override fun initLiveData() {

        // Removing this owner's observers before observing again means a repeated initLiveData
        // call leaves one observer per LiveData, not a growing stack of duplicates. Null emissions
        // are ignored here and in every block below.
        viewModel.lvSetAdapter.removeObservers(this)
        viewModel.lvSetAdapter.observe(this, Observer {
            if (it != null) {
                setAdapter()
            }
        })

        viewModel.lvSetList.removeObservers(this)
        viewModel.lvSetList.observe(this, Observer {
            if (it != null) {
                setList(it)
            }
        })

        viewModel.lvSetSwipeState.removeObservers(this)
        viewModel.lvSetSwipeState.observe(this, Observer {
            if (it != null) {
                swipe_refresh_layout.isRefreshing = it
            }
        })

        viewModel.lvShowExitDialog.removeObservers(this)
        viewModel.lvShowExitDialog.observe(this, Observer {
            if (it != null) {
                showExitDialog(it)
            }
        })

        viewModel.lvOpenLoginActivity.removeObservers(this)
        viewModel.lvOpenLoginActivity.observe(this, Observer {
            if (it != null) {
                openLoginActivity()
            }
        })

        viewModel.ldOpeninfoDetail.removeObservers(this)
        viewModel.ldOpeninfoDetail.observe(this, Observer {
            if (it != null) {
                openInfoDetailFragment(it)
            }
        })

        viewModel.lvSetChecked.removeObservers(this)
        viewModel.lvSetChecked.observe(this, Observer {
            if (it != null) {
                setCheckedValue(it)
            }
        })
        viewModel.ldSetVersionName.removeObservers(this)
        viewModel.ldSetVersionName.observe(this, Observer {
            if (it != null) {
                tv_version.text = it
            }
        })
    }

    override fun initController() {
        swipe_refresh_layout.setOnRefreshListener { viewModel.onSwipeRefresh() }
        back_icon.setOnClickListener { requireActivity().onBackPressed() }
        exit_icon.setOnClickListener { viewModel.onExitBtnClicked() }
        // Registers the same shared listener instance that setCheckedValue detaches and
        // reattaches.
        notification_switch.setOnCheckedChangeListener(checkedListener)
    }

    private fun setAdapter() {
        // A repeated lvSetAdapter emission reuses the existing adapter, so data already set stays.
        // Only the attachment to the list is redone.
        if (!::adapter.isInitialized) {
            adapter = InfoParamsAdapter { model, position ->
                viewModel.onMenuItemClicked(model, position)
            }
        }
        main_params_list.adapter = adapter
    }

    private fun setList(list: List<InfoParams>) {
        // Throws UninitializedPropertyAccessException if setAdapter has not run yet.
        adapter.setData(list)
    }

    /**
     * first and second are string resource IDs for the title and message. Yes tells the view model
     * before dismissing, while No only dismisses.
     */
    private fun showExitDialog(it: Pair<Int, Int>) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(it.first)
        builder.setMessage(it.second)
        builder.setPositiveButton(R.string.label_yes) { dialog, _ ->
            viewModel.onPositiveExitDialogBtnClicked()
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.label_no) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun openLoginActivity() {
        requireActivity().startActivity(
            Intent(
                requireActivity(),
                AuthActivity::class.java
            )
        )
        // Finishing the host activity removes it, so pressing back on the auth screen does not
        // return here.
        requireActivity().finish()
    }

    private fun openInfoDetailFragment(it: Pair<InfoParams, String>) {
        // The pair carries the tapped model and a string, both handed to the detail fragment.
        // Adding the replacement to the back stack lets back return to this list.
        InfoDetailFragment.newInstance(it.first, it.second).also {
            getSupportFragmentManager().replaceFragmentWithBackStack(
                R.id.fragment_container,
                it,
                it.fragmentMainTag
            )
        }
    }


    companion object {

        fun newInstance(): InfoFragment {
            // Sets an empty Bundle, so arguments is never null for this fragment.
            return InfoFragment().apply { arguments = Bundle() }
        }

        /**
         * Passed unchanged to MainFragmentHelper when the tag is built.
         */
        private const val BUTTON_POSITION = 3

        private const val SHADOW_ON = true
    }

    // Detaches the listener so setting the value programmatically doesn't notify the view model
    private fun setCheckedValue(it: Boolean){
        notification_switch.setOnCheckedChangeListener(null)
        notification_switch.isChecked = it
        notification_switch.setOnCheckedChangeListener(checkedListener)
    }

    /**
     * Created as a property initializer, so it exists before initController runs. Every user
     * toggle is forwarded to the view model; programmatic changes are filtered out by
     * setCheckedValue.
     */
    private val checkedListener = CompoundButton.OnCheckedChangeListener { _, isChecked -> viewModel.setOnCheckedListener(isChecked) }
}
