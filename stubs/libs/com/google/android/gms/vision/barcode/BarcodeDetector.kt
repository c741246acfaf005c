// Stand-in for Play-services Vision's BarcodeDetector (the SDK is not used here): it finds QR
// codes only (the one format the app asks for), decoding a frame's pixels with ZXing core.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class BarcodeDetector private constructor() : Detector<Barcode>() {
    override fun detect(frame: Bitmap): SparseArray<Barcode> {
        val items = SparseArray<Barcode>()
        val width = frame.width
        val height = frame.height
        val pixels = IntArray(width * height)
        frame.getPixels(pixels, 0, width, 0, 0, width, height)
        try {
            val source = RGBLuminanceSource(width, height, pixels)
            val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            items.put(0, Barcode(text, text))
        } catch (e: ReaderException) {
            // No QR code in this frame.
        }
        return items
    }

    class Builder(context: Context) {
        fun setBarcodeFormats(formats: Int): Builder = this
        fun build(): BarcodeDetector = BarcodeDetector()
    }
}
