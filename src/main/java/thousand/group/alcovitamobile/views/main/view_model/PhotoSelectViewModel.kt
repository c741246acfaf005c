/*
 * Backs a photo picker dialog. parseBundle reads the "BOOLEAN" flag, and onStart publishes it to
 * show or hide a delete button. For the camera, takePhotoClicked builds a timestamped .jpg path
 * and posts it; the view must then call setPhotoUri before the result arrives, because the camera
 * branch reads only photoUri. A gallery result uses the intent's data URI instead. Both paths end
 * in onLoadSuccess, which broadcasts the URI and dismisses the dialog.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import java.io.File
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.CameraActionConstants.CAMERA_PHOTO_REQUEST_CODE
import thousand.group.alcovitamobile.global.constants.simple.AppConstants.CameraActionConstants.GALLERY_PHOTO_REQUEST_CODE
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent

class PhotoSelectViewModel(
    override val context: Context,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    /**
     * Stays false when args are null or the key is absent.
     */
    private var showDeleteBtn: Boolean = false
    private var photoFile: File? = null
    /**
     * Set only through setPhotoUri; if it is still null, a camera result is ignored.
     */
    private var photoUri: Uri? = null

    /**
     * Plain LiveData, so it keeps the latest flag for any observer.
     */
    val ldShowDelete = MutableLiveData<Boolean>()
    val ldDismissDialog = SingleLiveEvent<Boolean>()
    val ldSendFileToCameraIntent = SingleLiveEvent<File>()

    override fun parseBundle(args: Bundle?) {
        args?.let {
            showDeleteBtn = it.getBoolean("BOOLEAN", false)
        }
    }

    override fun onStart() {
        ldShowDelete.postValue(showDeleteBtn)
    }

    override fun onResumed() {

    }

    override fun onFinish() {

    }

    fun parseActivityResult(requestCode: Int, resultCode: Int, data: Intent?, resultOkCode: Int) {
        Log.i(vmTag, "$requestCode, $resultCode, $data")
        // A gallery result needs non-null intent data, and a null data URI is ignored. The camera
        // branch does not check data because its URI comes from photoUri. Results that are not OK,
        // or that carry other request codes, fall through.
        if (resultCode == resultOkCode && data != null && requestCode == GALLERY_PHOTO_REQUEST_CODE) {
            when (requestCode) {
                GALLERY_PHOTO_REQUEST_CODE -> {
                    data.data?.let {
                        Log.i(vmTag, "Image Uri $it")
                        onLoadSuccess(it)
                    }
                }
            }
        } else if (resultCode == resultOkCode && requestCode == CAMERA_PHOTO_REQUEST_CODE) {
            photoUri?.let {
                Log.i(vmTag, "Image Uri $it")
                onLoadSuccess(it)
            }
        }
    }

    fun takePhotoClicked() {
        val photo = createPhotoFile()
        if (photo != null) {
            ldSendFileToCameraIntent.postValue(photo)
        }
    }

    fun setPhotoUri(uri: Uri) {
        photoUri = uri
    }

    fun onDeleteClicked() {
        sendMessageReceiver("ON_DELETE_CLICKED", null, null)
        ldDismissDialog.postValue(true)
    }

    private fun createPhotoFile(): File? {
        // Only a path is built here; no file is created on disk. If the external Pictures
        // directory is unavailable, photoFile keeps its previous value.
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let {
            photoFile = File(it.absolutePath + "/" + System.currentTimeMillis() + ".jpg")
        }
        return photoFile
    }

    private fun onLoadSuccess(uri: Uri) {
        // The URI is sent under ON_LOAD_SUCCESS before the dialog is dismissed.
        sendMessageReceiver("ON_LOAD_SUCCESS", "ON_LOAD_SUCCESS", uri)
        ldDismissDialog.postValue(true)
    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }


}
