// Stand-in for Play-services Vision's Detector (the SDK is not used here): each camera frame the
// stand-in CameraSource takes goes through detect, and the result to the processor.
package com.google.android.gms.vision

import android.graphics.Bitmap
import android.util.SparseArray

abstract class Detector<T> {
    private var processor: Processor<T>? = null

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    internal abstract fun detect(frame: Bitmap): SparseArray<T>

    internal fun receiveFrame(frame: Bitmap) {
        val items = detect(frame)
        processor?.receiveDetections(Detections(items))
    }

    interface Processor<T> {
        fun release()
        fun receiveDetections(detections: Detections<T>)
    }

    class Detections<T>(val detectedItems: SparseArray<T>)
}
