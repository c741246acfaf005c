// Stand-in for Play-services Vision's CameraSource (the SDK is not used here; there is no camera).
// Once started, it takes its frames from the image files in the folder named by the system
// property stub.camera.dir: each file once, in name order, on a background thread, each handed to
// the detector. stop() and release() end that thread.
package com.google.android.gms.vision

import android.content.Context
import android.graphics.BitmapFactory
import android.view.SurfaceHolder
import java.io.File

class CameraSource private constructor(private val detector: Detector<*>) {
    @Volatile
    private var thread: Thread? = null

    fun start(holder: SurfaceHolder): CameraSource {
        if (thread != null) return this
        val files = System.getProperty("stub.camera.dir")?.let { File(it).listFiles() }
            ?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()
        thread = Thread {
            for (file in files) {
                if (Thread.currentThread().isInterrupted) break
                // From bytes: under Robolectric's NATIVE graphics, decodeFile needs java.io opened.
                val bytes = file.readBytes()
                val frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: continue
                detector.receiveFrame(frame)
            }
        }.apply {
            name = "stub-camera"
            isDaemon = true
            start()
        }
        return this
    }

    fun stop() {
        thread?.interrupt()
        thread = null
    }

    fun release() {
        stop()
    }

    class Builder(context: Context, private val detector: Detector<*>) {
        fun setAutoFocusEnabled(enabled: Boolean): Builder = this
        fun build(): CameraSource = CameraSource(detector)
    }
}
