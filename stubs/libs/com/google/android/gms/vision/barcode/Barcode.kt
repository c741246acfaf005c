// Stand-in for Play-services Vision's Barcode (the SDK is not used here): a decoded QR code.
package com.google.android.gms.vision.barcode

class Barcode(val rawValue: String, val displayValue: String) {
    companion object {
        const val QR_CODE = 256
    }
}
