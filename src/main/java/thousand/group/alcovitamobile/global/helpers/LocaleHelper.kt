/*
 * Gives a context the language stored in LocaleStorage. wrap copies that language into the base
 * context's configuration. It uses setLocale on API 24 and above and the legacy locale field below
 * that. It then either builds a new configuration context with a matching layout direction or
 * updates the old resources in place. The result is wrapped in a new LocaleHelper.
 */
package thousand.group.alcovitamobile.global.helpers

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import java.util.Locale

class LocaleHelper constructor(val base: Context) : ContextWrapper(base) {
    fun wrap(): ContextWrapper {
        var context = base
        try {
            val res = context.resources
            val configuration = res.configuration
            // The Locale is built from the language string alone, so it carries no country or
            // variant.
            val newLocale = Locale(LocaleStorage.getLanguage())
            Log.i("LocaleHelper", LocaleStorage.getLanguage())
            // Changes the process-wide default locale, so formatting that relies on
            // Locale.getDefault follows the stored language too.
            Locale.setDefault(newLocale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(configuration, newLocale)
            } else {
                setSystemLocaleLegacy(configuration, newLocale)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLayoutDirection(newLocale)
                // Returns a new context and leaves base's resources untouched, unlike the in-place
                // updateConfiguration branch.
                context = context.createConfigurationContext(configuration)
            } else {
                context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            }
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        }
        return LocaleHelper(context)
    }

    fun getSystemLocaleLegacy(config: Configuration): Locale = config.locale

    /**
     * Reads the first entry of the configuration's locale list.
     */
    fun getSystemLocale(config: Configuration): Locale = config.locales.get(0)

    fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
        config.locale = locale
    }

    fun setSystemLocale(config: Configuration, locale: Locale) {
        config.setLocale(locale)
    }
}
