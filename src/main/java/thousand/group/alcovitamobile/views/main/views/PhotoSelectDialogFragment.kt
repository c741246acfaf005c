/*
 * Lets the user pick a photo from the gallery, take one with the camera, or delete the current
 * one, in a dialog backed by PhotoSelectViewModel. The gallery button starts a pick intent
 * directly, while the camera and delete buttons call the view model, which answers through
 * LiveData. When the view model emits a File, the fragment wraps it in a FileProvider content URI,
 * passes that URI back to the view model and starts the camera with it as output. Both activity
 * results go back to the view model through onActivityResult, along with Activity.RESULT_OK to
 * compare against. The view model also decides whether the delete button is visible and when the
 * dialog closes.
 */
package thousand.group.alcovitamobile.views.main.views

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_photo_select.*
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseDialogFragment
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.CameraActionConstants.CAMERA_PHOTO_REQUEST_CODE
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.CameraActionConstants.GALLERY_PHOTO_REQUEST_CODE
import thousand.group.alcovitamobile.global.extensions.visible
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.views.main.view_model.PhotoSelectViewModel
import java.io.File

class PhotoSelectDialogFragment : BaseDialogFragment<PhotoSelectViewModel>(PhotoSelectViewModel::class) {

    companion object {
        /**
         * Stores the delete-button flag in the arguments under "BOOLEAN", which survive fragment
         * recreation, unlike constructor parameters.
         */
        fun newInstance(deleteBtnVisibility: Boolean): PhotoSelectDialogFragment {
            val fragment = PhotoSelectDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("BOOLEAN", deleteBtnVisibility)
            fragment.arguments = bundle
            return fragment
        }
    }

    override var layoutResId = R.layout.fragment_photo_select

    override var fragmentMainTag = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(fragmentTag, 4, true, R.color.strongPink)
    )

    var dialogTag = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(fragmentTag, null, false, R.color.strongPink)
    )

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initLiveData() {
        // Removing this owner's observers first keeps repeated initLiveData calls from stacking
        // duplicate observers that would each react to one emission. Every observer here ignores
        // null values.
        viewModel.ldShowDelete.also {
            it.removeObservers(this)
        }.observe(this, Observer {
            if (it != null)
                btn_delete_photo.visible(it)
        })

        viewModel.ldDismissDialog.also {
            it.removeObservers(this)
        }.observe(this, Observer {
            if (it != null)
                dismiss()
        })

        viewModel.ldSendFileToCameraIntent.also {
            it.removeObservers(this)
        }.observe(this, Observer {
            if (it != null)
                createUriAndSendCamera(it)
        })
    }

    override fun initController() {
        btn_get_from_gallery.setOnClickListener {
            loadFromGallery()
        }

        btn_take_photo.setOnClickListener {
            viewModel.takePhotoClicked()
        }

        btn_delete_photo.setOnClickListener {
            viewModel.onDeleteClicked()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(fragmentTag, "$requestCode, $resultCode, $data")
        viewModel.parseActivityResult(requestCode, resultCode, data, Activity.RESULT_OK)
    }

    private fun loadFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        val packageManager = requireActivity().packageManager
        // When no installed app handles the pick intent, resolveActivity returns null and the
        // click does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, GALLERY_PHOTO_REQUEST_CODE)
        }
    }

    private fun createUriAndSendCamera(file: File) {
        val context = requireContext()
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // in one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val fileUri = FileProvider.getUriForFile(context, "thousand.group.alcovitamobile.fileprovider", file)
        // The URI is stored before launching because, with EXTRA_OUTPUT, the camera writes the
        // image to that URI instead of returning it in the result Intent.
        viewModel.setPhotoUri(fileUri)
        openCamera(fileUri)
    }

    private fun openCamera(uri: Uri) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, CAMERA_PHOTO_REQUEST_CODE)
    }
}
