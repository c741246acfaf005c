/*
 * Scans QR codes with the device camera and, once the view model reports a parsed user, opens a
 * basket screen for that user and beeps. initView creates the tone generator and calls
 * initDetector, which links a QR-only barcode detector to an autofocus camera source whose start
 * and stop follow the preview surface. Each batch of detections goes to the view model's
 * parseBarcodes, and results come back through ldSetBarCodeData, observed in initLiveData.
 * cameraSource is lateinit and set only in initDetector, so onDestroyView needs initView to have
 * run first.
 */
package thousand.group.alcovitamobile.views.main.views

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseFragment
import thousand.group.alcovitamobile.global.extentions.getSupportFragmentManager
import thousand.group.alcovitamobile.global.extentions.replaceFragmentWithBackStack
import thousand.group.alcovitamobile.global.helpers.MainFragmentHelper
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.view_model.QrScannerViewModel

class QrScannerFragment : BaseFragment<QrScannerViewModel>(QrScannerViewModel::class) {
    override var layoutResId: Int = R.layout.fragment_qr_scanner
    override var fragmentMainTag: String = MainFragmentHelper.getJsonFragmentTag(
        MainFragmentHelper(
            fragmentTag,
            3,
            true,
            R.color.colorBlack
        )
    )

    private val REQUEST_CAMERA_PERMISSION = 201

    private lateinit var toneGenerator: ToneGenerator
    private lateinit var cameraSource: CameraSource
    private lateinit var barcodeDetector: BarcodeDetector

    companion object {
        /**
         * Attaches an empty argument bundle, because the scanner takes no parameters.
         */
        fun newInstance(): QrScannerFragment {
            val fragment = QrScannerFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.title_text).setText(R.string.label_scaner_qr)
        toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        initDetector()
    }

    override fun initLiveData() {
        // Clearing earlier observers first means that calling this again adds no second observer,
        // so one emitted user opens only one basket screen.
        viewModel.ldSetBarCodeData.removeObservers(this)
        viewModel.ldSetBarCodeData.observe(this, Observer { data ->
            data?.let { user ->
                openQrBasketFragment(user)
                // Plays a 150 ms pip at the volume chosen in initView.
                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150)
            }
        })
    }

    override fun initController() {
        view!!.findViewById<ImageView>(R.id.back_icon).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onDestroyView() {
        // Each view makes its own camera source and detector in initDetector; releasing the camera
        // source releases its detector too.
        cameraSource.release()
        super.onDestroyView()
    }

    private fun initDetector() {
        barcodeDetector = BarcodeDetector.Builder(requireContext())
            .setBarcodeFormats(Barcode.QR_CODE).build()

        cameraSource = CameraSource.Builder(requireContext(), barcodeDetector)
            .setAutoFocusEnabled(true)
            .build()

        view!!.findViewById<SurfaceView>(R.id.sv_scanner).holder.addCallback(object :
            SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                // The camera starts only once the preview surface exists, since CameraSource draws
                // its frames into that holder.
                holder?.let { cameraSource.start(it) }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                // Stops the preview when the surface goes away. The camera source itself is kept
                // until onDestroyView releases it.
                holder?.let { cameraSource.stop() }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder?,
                format: Int,
                width: Int,
                height: Int
            ) {
            }
        })

        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            // Gets every detection batch from the detector, which may contain no codes. Turning
            // barcodes into a user is left entirely to the view model.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                viewModel.parseBarcodes(detections.detectedItems)
            }
        })
    }

    /**
     * The basket screen replaces this one in fragment_container and goes on the back stack, so
     * going back rebuilds the scanner view and its detector.
     */
    private fun openQrBasketFragment(user: User) {
        val fragment = QrBasketFragment.newInstance(user)
        getSupportFragmentManager().replaceFragmentWithBackStack(
            R.id.fragment_container,
            fragment,
            fragment.fragmentMainTag
        )
    }
}
