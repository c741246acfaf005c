package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import androidx.lifecycle.MutableLiveData

import java.text.DecimalFormat

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.BitmapHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.repository.profile.ProfileRepository

/**
 * Profile screen view model: loads the user from ProfileRepository, turns the result into Bundles
 * and LiveData for the view, and reloads when an "UPDATE_PROFILE" action arrives through the
 * global receiver.
 */
class ProfileViewModel(
    override val context: Context,
    val repository: ProfileRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args, mutableListOf("UPDATE_PROFILE")) {

    override fun onStart() {
        // A broadcast-driven reload clears isFirstlyLoaded first, so it shows the full progress
        // bar again rather than acting like a quiet refresh.
        setGlobalReceiverCallback { intent ->
            when(intent.action) {
                "UPDATE_PROFILE" -> {
                    isFirstlyLoaded = false
                    loadUserParams()
                }
            }
        }
        // Initial load runs once the callback is registered.
        loadUserParams()
    }

    override fun onResumed() {

    }

    //LiveDatas
    val lvSetSwipeState = MutableLiveData<Boolean>()

    val ldSetUserParams = MutableLiveData<Bundle>()
    val ldSetStatusProgressParams = MutableLiveData<Bundle>()
    val ldSetStatusViewsVisibility = MutableLiveData<Boolean>()
    val ldSetAvatar = MutableLiveData<Bitmap>()
    val ldSetAvatarError = SingleLiveEvent<Unit>()


    private var VISIBLE = View.VISIBLE
    private val INVISIBLE = View.INVISIBLE
    private val GONE = View.GONE

    private val formatter = DecimalFormat("#,###")

    /**
     * Stays false until a load succeeds; while false, doOnSubscribe shows the progress bar. Only
     * the receiver callback resets it.
     */
    private var isFirstlyLoaded = false

    /**
     * The flag is not reset here, so after a first success a swipe shows only the swipe indicator
     * and no progress bar.
     */
    fun onSwipeRefresh() {
        loadUserParams()
    }

    private fun loadUserParams() {
        val disposable = repository
            .getProfile()
            .doOnSubscribe {
                if (!isFirstlyLoaded)
                    showProgressBar(true)

            }
            .doAfterTerminate {
                // Posting false stops the swipe-refresh indicator whether the request succeeded or
                // failed.
                lvSetSwipeState.postValue(false)
                showProgressBar(false)
            }
            .doFinally {
                lvSetSwipeState.postValue(false)
                showProgressBar(false)
            }
            .subscribe({ user ->
                repository.saveUserModel(user)
                // Both parse methods write into the same paramsBundle. The Bundle posted for
                // status therefore also carries the user keys, so this order matters.
                parseAndSetUserParams(user)
                parseUserStatusParams(user)
                // Set only on success. After an error the next load shows the progress bar again.
                if (!isFirstlyLoaded)
                    isFirstlyLoaded = true
            }, {
                // Errors become a readable string, tagged with vmTag, and go to the base error
                // display. The user model is not saved in this case.
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
            })
        connect(disposable)
    }

    private fun parseAndSetUserParams(user: User) {
        // The server returns relative paths, so the image and QR paths are appended to the base
        // URL.
        val imageLink = "https://shop.example/".plus(user.image)
        val purchasedTemplate = resourceManager.getString(R.string.format_purchased_number)
        val purchasedText = String.format(purchasedTemplate, user.amount_of_purchased_products)
        val qrLink = "https://shop.example/".plus(user.qr_image)

        // Example: isAdmin() 1 hides the member type and QR and shows the scan icon. isAdmin() 0
        // shows the member type and QR and hides the scan icon.
        val isMemberTypeVisible = user.isAdmin() == 0
        val qrVisibility = if(user.isAdmin() == 1) INVISIBLE else VISIBLE
        val scanQrIconVisibility = if(user.isAdmin() == 0) INVISIBLE else VISIBLE
        val isPurchasedNumberVisible = user.amount_of_purchased_products == 0L && user.isAdmin() == 0
        //set member type
        var memberTypeTextResource = 0
        // Maps status_id 3, 2 and 1 to gold, silver and bronze. Any other id leaves both the text
        // and background resource at 0.
        val memberTypeBackRes = when(user.status_id) {
            3 -> {
                memberTypeTextResource = R.string.label_gold_member
                R.drawable.ic_gold
            }
            2 -> {
                memberTypeTextResource = R.string.label_silver_member
                R.drawable.ic_silver
            }
            1 -> {
                memberTypeTextResource = R.string.label_bronze_member
                R.drawable.ic_bronze
            }
            else -> { 0 }
        }

        paramsBundle.apply {
            putString("NAME", user.name)
            // This calls the view model's setAvatar, not a Bundle method. It only starts the
            // avatar fetch, which reports through ldSetAvatar.
            setAvatar(imageLink)

            putInt("MEMBER_TYPE_TEXT", memberTypeTextResource)
            putInt("MEMBER_TYPE_BACK", memberTypeBackRes)
            putBoolean("MEMBER_TYPE_VISIBILITY", isMemberTypeVisible)
            putBoolean("PURCHASE_NUMBER_VISIBILITY", isPurchasedNumberVisible)
            putInt("QR_VISIBILITY", qrVisibility)
            putInt("SCAN_QR_VISIBLITY", scanQrIconVisibility)

            if(qrVisibility == VISIBLE) {
                putString("QR_ICON", qrLink)
            }
        }
        ldSetUserParams.postValue(paramsBundle)
    }

    private fun parseUserStatusParams(user: User) {
        val isVisible = user.isAdmin() != 1

        // If any status value is null, the method returns before posting visibility, so the status
        // views keep their previous state.
        if (user.status_current == null || user.status_max == null || user.status_min == null) {
            return
        }
        // set status params
        if(isVisible) {
            // Example: 1234567 formats as "1,234,567", and the replace turns it into "1 234 567"
            // before it goes into the price template.
            val minStatus = formatter.format(user.status_min).replace(",", " ")
            val minStatusTemplate = resourceManager.getString(R.string.format_price_sum)
            val minStatusText = String.format(minStatusTemplate, minStatus)

            val maxStatus = formatter.format(user.status_max).replace(",", " ")
            val maxStatusTemplate = resourceManager.getString(R.string.format_price_sum)
            val maxStatusText = String.format(maxStatusTemplate, maxStatus)

            val currentStatus = formatter.format(user.status_current).replace(",", " ")
            val currentStatusTemplate = resourceManager.getString(R.string.format_price_sum)
            val currentStatusText = String.format(currentStatusTemplate, currentStatus)


            paramsBundle.apply {
                putString("STATUS_MIN", minStatusText)
                putString("STATUS_MAX", maxStatusText)
                // Raw integers are stored next to the formatted text so the view can work with the
                // numbers directly.
                putInt("STATUS_MAX_INT", user.status_max)
                putString("STATUS_CURRENT", currentStatusText)
                putInt("STATUS_CURRENT_INT", user.status_current)
                putInt("HISTORY_ICON_RESOURCE", R.drawable.ic_bag)
                putInt("HISTORY_TEXT_RESOURCE", R.string.label_orders_history)
            }
            ldSetStatusProgressParams.postValue(paramsBundle)
        }

        // Posted for admins too (as false), so the status views are hidden for them.
        ldSetStatusViewsVisibility.postValue(isVisible)
    }

    //helpers
    private fun resizeImage(image: Bitmap): Bitmap {
        val bitmapWidth = image.width
        val bitmapHeight = image.height

        // Both sides are cut to a tenth when the bitmap exceeds 1,000,000 bytes. Example: a
        // 1000×1000 ARGB_8888 image (4,000,000 bytes) becomes 100×100.
        val width = bitmapWidth / 10
        val height = bitmapHeight / 10

        if (image.byteCount > 1000000) {
            val newBitmap = Bitmap.createScaledBitmap(image, width, height, false)
            return newBitmap
        }
        return image
    }

    /**
     * Only exceptions thrown out of the getBitmapFromUrl call itself reach the catch, which posts
     * a one-shot error event.
     */
    private fun setAvatar(imageUrl: String) = try {
                    BitmapHelper.getBitmapFromUrl(context, imageUrl, null, null) {
                        val resizedBitmap = resizeImage(it)
                        ldSetAvatar.postValue(resizedBitmap)
                    }
            } catch (e: Exception) {
                ldSetAvatarError.postValue(Unit)
            }





    //Base internetError() & internetSuccess() override
    override fun internetError() { }
    /**
     * Connectivity callbacks and bundle parsing are left empty; this screen reacts only to loads
     * and broadcasts.
     */
    override fun internetSuccess() { }
    override fun parseBundle(args: Bundle?) { }
    override fun onFinish() { }
}
