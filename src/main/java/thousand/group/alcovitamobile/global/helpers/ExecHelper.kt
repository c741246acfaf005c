package thousand.group.alcovitamobile.global.helpers

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs work on the main thread after the current message, so callers may touch views and register
 * location listeners from it.
 */
class ExecHelper : Executor {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
