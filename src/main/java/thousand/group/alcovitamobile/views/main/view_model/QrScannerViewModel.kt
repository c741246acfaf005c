/*
 * Turns camera barcode detections into a user lookup. parseBarcodes checks only the first detected
 * barcode and goes on only if its display value parses as an integer. The scannerLocker flag then
 * lets only one lookup run at a time. The user found is pushed to the view through
 * ldSetBarCodeData. The lock opens again when the request fails or the screen resumes, so after a
 * successful lookup no scan is handled until onResumed.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.repository.qr_scanner.QrScannerRepository

class QrScannerViewModel(
    override val context: Context,
    val repository: QrScannerRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args) {

    //live data
    val ldSetBarCodeData = SingleLiveEvent<User>()
    val ldStartBarCodeScanner = SingleLiveEvent<Unit>()
    val ldStopBarCodeScanner = SingleLiveEvent<Unit>()

    // Blocks further scans while a lookup is in progress
    private var scannerLocker = true

    override fun parseBundle(args: Bundle?) {
    }

    override fun onStart() {
    }

    override fun onResumed() {
        // A successful lookup leaves the lock closed, so coming back to the screen is what enables
        // scanning again.
        scannerLocker = true
    }

    override fun onFinish() {
    }

    override fun internetSuccess() {
    }

    override fun internetError() {
    }

    fun parseBarcodes(barcodes: SparseArray<Barcode>) {
        try {
            if (barcodes.size() != 0) {
                // Only a numeric display value starts a lookup: "10452" passes, while "AB-12"
                // gives null and the frame is ignored.
                if (barcodes.valueAt(0).displayValue.toIntOrNull() != null) {
                    if (scannerLocker) {
                        // The lock closes before the request starts, so frames that arrive while
                        // it is in flight are dropped.
                        scannerLocker = false
                        getUserByBarcode(barcodes.valueAt(0).displayValue.trim())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getUserByBarcode(userId: String) {
        val disposable = repository.getUserById(RequestBodyHelper.getRequestBodyText(userId))
                .doOnSubscribe { showProgressBar(true) }
                .doAfterTerminate { showProgressBar(false) }
                .doOnError { scannerLocker = true }
                .subscribe(
                        {
                            ldSetBarCodeData.postValue(it)
                        },
                        {
                        }
                )
        connect(disposable)
    }

}
