/*
 * Shows the user's profile (name, membership badge, QR code, status progress and order history)
 * from Bundles and flags that ProfileViewModel publishes through LiveData. initLiveData binds
 * those streams to the views, and initController sends clicks and pull-to-refresh either to the
 * view model or to navigation. Each navigation target replaces R.id.fragment_container and is
 * added to the back stack. The scan button goes through PermissionsDispatcher's camera check. A
 * grant opens the scanner, the rationale and never-ask-again cases show dialogs, and a denial
 * reports an error through the view model. The Bundle keys read here must match the keys the view
 * model writes.
 */
package thousand.group.alcovitamobile.views.main.views

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_profile.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.extentions.setNegativeBtnTextColor
import thousand.group.alcovitamobile.global.extentions.setPositiiveBtnTextColor
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.main.view_model.ProfileViewModel

@RuntimePermissions
class ProfileFragment : BaseFragment<ProfileViewModel>(ProfileViewModel::class) {

    override var layoutResId = R.layout.fragment_profile
    /**
     * This fragment's MainFragmentHelper is serialized to JSON and used as its tag, just as the
     * other fragments' fragmentMainTag values are used below when navigating to them.
     */
    override var fragmentMainTag =
        MainFragmentHelper.getJsonFragmentTag(MainFragmentHelper(getFragmentTag(), 3, true, R.color.strongPink))


    companion object {
        // The arguments are an empty Bundle, so they are never null for code that reads them.
        fun newInstance(): ProfileFragment {
            val fragment = ProfileFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        Log.i("TEST", "initView ProfileFragment")
        title_text.setText(R.string.label_profile)
    }

    override fun initLiveData() {
        // removeObservers(this) drops every observer tied to this owner first, so calling
        // initLiveData again does not stack duplicate observers that would each run on every
        // update.
        viewModel.lvSetSwipeState.removeObservers(this)
        viewModel.lvSetSwipeState.observe(this, Observer { swipeState ->
            swipeState?.let {
                swipe_refresh_layout.isRefreshing = it
            }
        })
        viewModel.ldSetUserParams.removeObservers(this)
        viewModel.ldSetUserParams.observe(this, Observer { userParams ->
            userParams?.let { setUserParams(it) }
        })
        viewModel.ldSetStatusProgressParams.removeObservers(this)
        viewModel.ldSetStatusProgressParams.observe(this, Observer { statusParams ->
            statusParams?.let { parseUserStatusParams(it) }
        })
        viewModel.ldSetStatusViewsVisibility.removeObservers(this)
        viewModel.ldSetStatusViewsVisibility.observe(this, Observer { state ->
            state?.let { setVisibilityStatusParams(it) }
        })
        viewModel.ldSetAvatar.removeObservers(this)
        viewModel.ldSetAvatar.observe(this, Observer { bitmap ->
            bitmap?.let { iv_profile_avatar.setImageBitmap(it) }
        })
        viewModel.ldSetAvatarError.removeObservers(this)
        // The value carries no data, and any non-null emission replaces the avatar with the
        // launcher icon as a fallback.
        viewModel.ldSetAvatarError.observe(this, Observer { unit ->
            unit?.let { iv_profile_avatar.setImageResource(R.drawable.ic_launcher) }
        })
    }

    override fun initController() {
        bt_go_shop.setOnClickListener { openHomeFragment() }
        swipe_refresh_layout.setOnRefreshListener { viewModel.onSwipeRefresh() }
        info_icon.setOnClickListener { openInfoFragment() }
        edit_icon.setOnClickListener { openEditProfileFragment() }
        // This method is generated from @NeedsPermission. It calls takePhotoPerm right away when
        // CAMERA is already granted, and otherwise requests the permission or triggers the
        // rationale callback.
        btn_scan_qr.setOnClickListener { takePhotoPermWithPermissionCheck() }
        lt_order_history.setOnClickListener { openHistoryOrderFragment() }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to the generated dispatcher so the annotated camera callbacks run.
        // Without this call, the answer to the permission request would reach no handler.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun openHomeFragment() {
        val fragment = HomeFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }

    private fun openInfoFragment() {
        val fragment = InfoFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }

    private fun openEditProfileFragment() {
        val fragment = EditProfileFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }

    /**
     * MEMBER_TYPE_TEXT and MEMBER_TYPE_BACK hold resource ids. QR_VISIBILITY and SCAN_QR_VISIBLITY
     * hold raw View visibility constants, and a missing key gives 0, which is View.VISIBLE. The
     * remaining flags are booleans passed to visible(). A single purchase flag drives the count,
     * the shop description and the shop button together.
     */
    private fun setUserParams(param: Bundle) {
        val purchaseNumberVisibility = param.getBoolean("PURCHASE_NUMBER_VISIBILITY")
        tv_profile_name.text = param.getString("NAME")
        tv_status_member.setText(param.getInt("MEMBER_TYPE_TEXT"))
        tv_status_member.setBackgroundResource(param.getInt("MEMBER_TYPE_BACK"))
        tv_status_member.visible(param.getBoolean("MEMBER_TYPE_VISIBILITY"))
        iv_qr.visibility = param.getInt("QR_VISIBILITY")
        btn_scan_qr.visibility = param.getInt("SCAN_QR_VISIBLITY")
        tv_buyed_produt_count.visible(purchaseNumberVisibility)
        tv_shop_desc.visible(purchaseNumberVisibility)
        bt_go_shop.visible(purchaseNumberVisibility)
        // The QR image is loaded only when QR_ICON is present, otherwise iv_qr keeps its current
        // image. A failed load shows ic_launcher, and the result is resized to a qr_image_size
        // square.
        param.getString("QR_ICON")?.let {
            Picasso
                .get()
                .load(it)
                .error(R.drawable.ic_launcher)
                .resizeDimen(R.dimen.qr_image_size, R.dimen.qr_image_size)
                .into(iv_qr)
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun takePhotoPerm() {
        Log.i(getFragmentTag(), "takePhotoPerm")
        openQrScannerFragment()
    }
    @OnShowRationale(Manifest.permission.CAMERA)
    fun showRatTakePhotoPerm(request: PermissionRequest) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.message_need_perm_for_only_camera)
        builder.setPositiveButton(R.string.label_yes) { dialog, which ->
            request.proceed()
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.label_no) { dialog, which ->
            request.cancel()
            dialog.dismiss()
        }
        val dialog = builder.show()
        // The button colors are applied after show() because AlertDialog only creates its buttons
        // once it is shown.
        dialog.setPositiiveBtnTextColor(R.color.strongPink)
        dialog.setNegativeBtnTextColor(R.color.strongPink)
    }
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun deniedTakePhotoPerm(){
        viewModel.showMessageError(R.string.error_perm_denied)
    }
    /**
     * Runs once the user has chosen not to be asked again. The system prompt no longer appears, so
     * the only way left is the app's settings screen, which "yes" opens.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onNeverAskAgainCamera() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.error_perm_denied_before)
        builder.setPositiveButton(R.string.label_yes) { dialog, which ->
            parseSettingsParams()
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.label_no) { dialog, which ->
            dialog.dismiss()
        }
        val dialog = builder.show()
        dialog.setPositiiveBtnTextColor(R.color.strongPink)
        dialog.setNegativeBtnTextColor(R.color.strongPink)
    }

    private fun openHistoryOrderFragment(){
        val fragment = HistoryOrderFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }

    private fun openQrScannerFragment(){
        val fragment = QrScannerFragment.newInstance()
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }

    /**
     * String fields fall back to empty text. max is set before progress because ProgressBar clamps
     * progress to the current max: with STATUS_MAX_INT 1000 and STATUS_CURRENT_INT 250 the bar
     * ends a quarter full, whereas the reverse order under an older max of 100 would clamp the
     * progress to 100.
     */
    private fun parseUserStatusParams(param: Bundle) {
        tv_progress_current.text = param.getString("STATUS_CURRENT", "")
        tv_progress_min.text = param.getString("STATUS_MIN", "")
        tv_progress_max.text = param.getString("STATUS_MAX", "")
        iv_params.setImageResource(param.getInt("HISTORY_ICON_RESOURCE", 0))
        tv_params.setText(param.getInt("HISTORY_TEXT_RESOURCE", 0))
        pb_user_level.max = param.getInt("STATUS_MAX_INT", 0)
        pb_user_level.progress = param.getInt("STATUS_CURRENT_INT", 0)
    }

    /**
     * One flag shows or hides the whole status block and the order-history entry together.
     */
    private fun setVisibilityStatusParams(state: Boolean) {
        tv_progress_current.visible(state)
        pb_user_level.visible(state)
        tv_progress_min.visible(state)
        tv_progress_max.visible(state)
        lt_order_history.visible(state)
    }

    // Opens the system settings screen of this app so the user can grant the permission manually
    private fun parseSettingsParams(){
        // The scheme comes from R.string.field_package and the package name is the scheme-specific
        // part, which lets ACTION_APPLICATION_DETAILS_SETTINGS find this app.
        var uri: Uri?
        val action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val scheme = getString(R.string.field_package)
        scheme.let {
            uri = Uri.fromParts(it, requireContext().packageName, null)
            it
        }
        val intent = Intent()
        intent.action = action
        intent.data = uri
        // If the fragment is not attached to an activity, nothing is started.
        activity?.startActivity(intent)
    }
}
