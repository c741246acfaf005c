/*
 * Runs the edit-profile screen by wiring its back icon, avatar, add-photo label and edit button to
 * an EditProfileViewModel, and by reacting to four LiveData streams from that view model. A tap on
 * the avatar or the label first goes through the permission check in the dispatcher file, which
 * calls back into one of takePhotoPerm, showRatTakePhotoPerm, deniedTakePhotoPerm or
 * onNeverAskAgainCamera. Only takePhotoPerm reaches the view model, and the photo dialog opens
 * when ldShowPhotoSelectDialog later delivers a value. Picked bitmaps arrive on ldAddPhoto, a
 * photo error resets the avatar, and ldCloseFragment removes this fragment by its tag.
 */
package thousand.group.alcovitamobile.views.main.views

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.google.android.material.imageview.ShapeableImageView
import permissions.dispatcher.PermissionRequest
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extentions.removeFragmentByTag
import thousand.group.alcovitamobile.global.extentions.setNegativeBtnTextColor
import thousand.group.alcovitamobile.global.extentions.setPositiiveBtnTextColor
import thousand.group.alcovitamobile.global.extentions.supportFragmentManager
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.global_utils.custom_views.PasswordEditText
import thousand.group.alcovitamobile.global_utils.custom_views.SimpleTitleEditText
import thousand.group.alcovitamobile.views.main.view_model.EditProfileViewModel

class EditProfileFragment : BaseFragment<EditProfileViewModel>(EditProfileViewModel::class) {

    override var layoutResId: Int = R.layout.fragment_edit_profile
    /**
     * Holds the most recently shown photo dialog; each call of showPhotoSelectDialog replaces it
     * with a new instance.
     */
    private var dialogFragmentPhoto: PhotoSelectDialogFragment? = null
    /**
     * Built from fragmentTag, 3, true and strongPink through MainFragmentHelper; the
     * ldCloseFragment observer removes the fragment by this same string.
     */
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(fragmentTag, 3, true, R.color.strongPink))


    override fun initView(savedInstanceState: Bundle?) {
        Log.i("TEST", "initView EditProfileFragment")
        requireView().findViewById<TextView>(R.id.title_text).setText(R.string.label_edit)

    }

    /**
     * Each stream drops this fragment's old observers before adding a new one, so calling
     * initLiveData again does not register duplicates that would run each handler twice; null
     * values are skipped by the let blocks.
     */
    override fun initLiveData() {
        viewModel.ldShowPhotoSelectDialog.apply {
            removeObservers(this@EditProfileFragment)
           // The emitted Boolean decides whether the photo dialog shows its delete button.
           observe(this@EditProfileFragment, Observer { it?.let {

                showPhotoSelectDialog(it)

            }
        })
        }
        viewModel.ldAddPhoto.apply {
            removeObservers(this@EditProfileFragment)
            observe(this@EditProfileFragment, Observer {
                it?.let {
                    setAvatar(it)
                }
            })
        }
        viewModel.ldCloseFragment.apply {
            removeObservers(this@EditProfileFragment)
            observe(this@EditProfileFragment, Observer {
                it?.let {
                    // The emitted value itself is not used; any non-null emission closes the
                    // screen.
                    supportFragmentManager.removeFragmentByTag(fragmentMainTag)
                }
            })
        }
        viewModel.ldAddPhotoError.apply {
            removeObservers(this@EditProfileFragment)
            observe(this@EditProfileFragment, Observer {
                it?.let {
                    // On a photo error, the avatar falls back to the launcher icon in place of any
                    // bitmap set earlier.
                    requireView().findViewById<ShapeableImageView>(R.id.iv_edit_profile)
                        .setImageResource(R.drawable.ic_launcher)
                }
            })
        }
    }

    override fun initController() {
        requireView().findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            requireActivity().onBackPressed()
        }
        requireView().findViewById<ShapeableImageView>(R.id.iv_edit_profile).setOnClickListener {

            // Goes through the generated check rather than calling takePhotoPerm, so camera and
            // storage permissions are handled before the photo dialog can appear.
            takePhotoPermWithPermissionCheck()
        }
       requireView().findViewById<TextView>(R.id.tv_add_photo).setOnClickListener {

           takePhotoPermWithPermissionCheck()
       }

        requireView().findViewById<Button>(R.id.btn_edit_params).setOnClickListener {

            // Passes the name, old password, new password and repeated new password in that order;
            // any checking of these values is left to the view model.
            viewModel.onEditBtnClicked(requireView().findViewById<SimpleTitleEditText>(R.id.et_name).getText(),
            requireView().findViewById<PasswordEditText>(R.id.et_pasword_old).getPasswordText(),
            requireView().findViewById<PasswordEditText>(R.id.et_pasword_new).getPasswordText(),
            requireView().findViewById<PasswordEditText>(R.id.et_pasword_new_repeat).getPasswordText())
        }


    }

    /**
     * Calls super first, then hands the result to the two-argument extension of the same name in
     * the dispatcher file, which maps it to this fragment's permission callbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // delegate the permission handling to the dispatcher
                onRequestPermissionsResult(requestCode, grantResults)

    }




    /**
     * Opens the system app-details settings page for this package, so the user can grant
     * permissions that were denied with "never ask again"; the URI scheme comes from the
     * field_package string resource.
     */
    private fun parseSettingsParams() {
        val packageUri = Uri.fromParts(requireContext().getString(R.string.field_package), requireContext().packageName, null)
        val appDetailsIntent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = packageUri
        }
        // Uses activity?., so nothing happens if the fragment is no longer attached.
        activity?.startActivity(appDetailsIntent)
    }
    /**
     * Shows the dialog under its own dialogTag.
     */
    private fun showPhotoSelectDialog(deleteBtnVisible: Boolean) {
        dialogFragmentPhoto = PhotoSelectDialogFragment.newInstance(deleteBtnVisible)
        dialogFragmentPhoto?.show(supportFragmentManager, dialogFragmentPhoto?.dialogTag)
    }
    private fun setAvatar(bitmap: Bitmap) {
        requireView().findViewById<ShapeableImageView>(R.id.iv_edit_profile).setImageBitmap(bitmap)
    }
    companion object {
        /**
         * Gives the fragment an empty arguments bundle.
         */
        fun newInstance() = EditProfileFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Reached only after all photo permissions are granted, either at once or from the result
     * callback.
     */
    fun takePhotoPerm() {
        Log.i(fragmentTag,"takePhotoPerm")

        viewModel.showPhotoSelectDialog()
    }

    /**
     * A rationale dialog where Yes calls request.proceed to ask the system again, and No calls
     * request.cancel, which ends in deniedTakePhotoPerm.
     */
    fun showRatTakePhotoPerm(request: PermissionRequest) {
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(R.string.message_need_perm_for_camera)
            .setPositiveButton(R.string.label_yes) { dialog, _ ->
                request.proceed()
                dialog.dismiss()
            }.setNegativeButton(R.string.label_no) { dialog, _ ->
                request.cancel()
                dialog.dismiss()
            }.show()
        dialog.setPositiiveBtnTextColor(R.color.strongPink)
        dialog.setNegativeBtnTextColor(R.color.strongPink)
    }

    /**
     * Handles a plain denial by reporting an error message through the view model.
     */
    fun deniedTakePhotoPerm() {

        viewModel.showMessageError(R.string.error_perm_denied)
    }

    /**
     * Shown when permissions were denied with "never ask again"; Yes sends the user to the app
     * settings page through parseSettingsParams.
     */
    fun onNeverAskAgainCamera() {
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(R.string.error_perm_denied_before)
            .setPositiveButton(R.string.label_yes) {dialog, _ ->
                parseSettingsParams()
                dialog.dismiss()
            }.setNegativeButton(R.string.label_no) { dialog, _ ->
                dialog.dismiss()
            }.show()
        dialog.setPositiiveBtnTextColor(R.color.strongPink)
        dialog.setNegativeBtnTextColor(R.color.strongPink)
    }

}
