/*
 * Sets up app-wide services once per process: it starts Koin with appModule and the application
 * context, turns off Rx's default crash on undeliverable errors, configures the Prefs wrapper,
 * then subscribes the device to the Firebase "all" topic.
 */
package thousand.group.alcovitamobile.app

import android.app.Application
import android.content.Context
import android.util.Log
import com.pixplicity.easyprefs.library.Prefs
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import thousand.group.alcovitamobile.global.di.appModule

class AlcovitaMobileApp : Application() {

    /**
     * Uses the runtime class's simple name as the log tag.
     */
    var appTag: String = this.javaClass.simpleName

    override fun onCreate() {
        super.onCreate()

        startKoin {
            androidContext(this@AlcovitaMobileApp)
            modules(appModule)
        }

        // Swallow Rx errors that have no subscriber to deliver them to
        RxJavaPlugins.setErrorHandler {}
        // Application.onCreate runs before any activity, so Prefs is ready by the time screens use
        // it.
        initPrefs()

        // Only success is logged, because there is no failure listener.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnSuccessListener {
            Log.i(appTag, "firebase message subscribe to topic is success")
        }
    }

    private fun initPrefs() {
        Prefs.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()
    }
}
