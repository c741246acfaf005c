// The start command's host: runs the app in Robolectric (its host here) against the replacement
// server, the way a launcher would start it, then prints the visible texts and saves a picture of
// the window. Run by `mvn -B test -Dtest=AppStart` (see README); it checks nothing itself.
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.server.ReplacementServer
import thousand.group.alcovitamobile.views.main.views.MainActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    private val server = ReplacementServer()

    @Test
    fun start() {
        val port = server.start()
        System.setProperty("alcovita.api.url", server.baseUrl)
        System.setProperty("alcovita.maps.url", server.baseUrl)
        println("Replacement server on ${server.baseUrl} (port $port)")

        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The device reports its network, as a phone would once it is online.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        settle(5000)

        println("Texts on the screen:")
        texts(activity.window.decorView).forEach { println("  $it") }
        println("Screenshot: ${screenshot(activity).absolutePath}")
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    // Lets the app's network replies arrive and its posted work run.
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun screenshot(activity: Activity): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/app-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
