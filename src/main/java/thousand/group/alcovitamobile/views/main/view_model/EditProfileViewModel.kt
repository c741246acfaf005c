/*
 * Backs a profile-editing screen. A picked image Uri arrives through the global receiver and is
 * decoded into a bitmap, which is kept as a multipart "image" part for upload and posted in a
 * smaller form for preview. On submit, onEditBtnClicked checks the text fields, fills the shared
 * params map and sends it with any stored image part through the repository, showing progress
 * while the request runs. After success, a one-second timer closes the screen and broadcasts
 * "UPDATE_PROFILE". The image field is never reset, so a picked photo is sent again with every
 * later submission.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import okhttp3.MultipartBody
import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.BitmapHelper
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.repository.edit_profile.EditProfileRepository

/**
 * The three action strings passed to BaseViewModel are the broadcasts this view model listens for
 * in onStart.
 */
class EditProfileViewModel(
    override val context: Context,
    val repository: EditProfileRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(
    context,
    resourceManager,
    globalReceiver,
    args,
    mutableListOf(
        "ON_LOAD_SUCCESS",
        "ON_LOAD_ERROR",
        "ON_DELETE_CLICKED"
    )
) {

    private var user: User? = null

    val ldShowPhotoSelectDialog = SingleLiveEvent<Boolean>()
    val ldAddPhoto = SingleLiveEvent<Bitmap>()
    val ldAddPhotoError = SingleLiveEvent<Unit>()
    val ldCloseFragment = SingleLiveEvent<Boolean>()

    /**
     * Set only by loadPhoto and kept across submissions; null means no photo was picked.
     */
    private var image: MultipartBody.Part? = null
    /**
     * Rebuilt on each onEditBtnClicked call and passed straight to the repository.
     */
    private val params: MutableMap<String, RequestBody> = mutableMapOf()

    override fun onStart() {
        setGlobalReceiverCallback {
            when (it.action) {
                "ON_LOAD_SUCCESS" -> {
                    // The Uri is read from an extra whose key is the same as the action name, and
                    // nothing loads if that extra is missing.
                    it.getParcelableExtra<Uri>("ON_LOAD_SUCCESS")?.let { data ->
                        loadPhoto(data)
                    }
                }
                "ON_LOAD_ERROR" -> {

                }
                "ON_DELETE_CLICKED" -> {

                }
            }
        }
    }

    override fun onResumed() {
    }

    override fun onFinish() {}

    override fun parseBundle(args: Bundle?) {

    }

    override fun internetSuccess() {

    }

    override fun internetError() {

    }

    fun showPhotoSelectDialog() {
        ldShowPhotoSelectDialog.postValue(false)
    }

    fun loadPhoto(uri: Uri) {
        try {
            BitmapHelper.getBitmapFromUri(context, uri, null, null) {
                // The upload part is built from the full-size bitmap, and only the preview posted
                // below is downscaled.
                this.image = RequestBodyHelper.getMultipartData("image", it)
                Log.i(vmTag, "Photo Part: $image")
                val resizedImage = resizeImage(it)
                ldAddPhoto.postValue(resizedImage)
            }

        } catch (e: Exception) {
            ldAddPhotoError.postValue(Unit)
        }
    }


    fun onEditBtnClicked(name: String, oldPassword: String, newPassword: String, repeatNewPassword: String) {
        // Clearing first stops a name or password from an earlier attempt from being sent again.
        params.clear()
        // Password fields are checked and sent only when a new password is typed, and an old
        // password is then required.
        if (
            newPassword.trim().isNotEmpty()
        ) {
            if (
                oldPassword.trim().isEmpty() ||
                newPassword.trim().isEmpty()
            ) {
                showMessageError(R.string.error_check_passwords)
                return
            } else if (newPassword.trim() != repeatNewPassword.trim()) {
                showMessageError(R.string.error_new_password_are_not_equals)
                return
            } else {
                params["password_old"] = RequestBodyHelper.getRequestBodyText(oldPassword.trim())
                params["password_new"] = RequestBodyHelper.getRequestBodyText(newPassword.trim())
            }
        }

        // A blank name leaves the name out of the request instead of clearing it.
        if (name.trim().isNotEmpty()) {
            params["name"] = RequestBodyHelper.getRequestBodyText(name.trim())
        }

        // A picked photo alone is enough to submit, even with no name and no passwords.
        if (
            params.isEmpty() && image == null
        ) {
            showMessageError(R.string.error_fields_dont_filled)
            return
        }

        val disposable = repository
            .editUserParams(params, image)
            .doOnSubscribe {
                // Progress is shown on subscribe and hidden in doAfterTerminate, so it is hidden
                // after both success and error.
                showProgressBar(true)
            }
            .doAfterTerminate {
                showProgressBar(false)
            }
            .subscribe({
                showMessageSuccess(R.string.success_user_is_changed)
                // Close the screen and notify listeners one second after the success message
                object : CountDownTimer(1000, 1000) {
                    override fun onFinish() {
                        ldCloseFragment.postValue(true)
                        sendMessageReceiver("UPDATE_PROFILE", null, null)
                    }

                    override fun onTick(millisUntilFinished: Long) = Unit
                }.start()

            }, {
                // The error text is built from the throwable by ResErrorHelper.
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
            })
        // Handing the disposable to connect ties the request subscription to the view model's
        // lifecycle in BaseViewModel.
        connect(disposable)
    }

    // Bitmaps larger than 1,000,000 bytes are scaled down to a tenth of each side
    private fun resizeImage(image: Bitmap): Bitmap {
        val width = image.width
        val height = image.height
        // Integer division is used here. A 4000×3000 ARGB_8888 bitmap has a byteCount of
        // 48,000,000, so it becomes 400×300. A 400×600 one has 960,000 bytes, so it is returned
        // unchanged.
        val newWidth = width / 10
        val newHeight = height / 10
        return if (image.byteCount > 1000000) {
            Bitmap.createScaledBitmap(image, newWidth, newHeight, false)
        } else {
            image
        }
    }
}
