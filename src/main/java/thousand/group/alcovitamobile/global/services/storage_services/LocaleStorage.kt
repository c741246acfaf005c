/*
 * Persists login, language, notification, sound and first-launch settings in shared preferences
 * through the Prefs wrapper, each under its own key constant. Every getter passes a default for a
 * key that was never written, so reads before any write return that default rather than failing.
 * The user model is the exception: it is stored as a JSON string from GsonHelper and comes back as
 * null when absent.
 */
package thousand.group.alcovitamobile.global.services.storage_services

import com.pixplicity.easyprefs.library.Prefs
import thousand.group.alcovitamobile.global.helpers.GsonHelper
import thousand.group.alcovitamobile.models.global.User

object LocaleStorage {
    /**
     * Public sentinel that getAccessToken returns when no token is stored; tokenIsNotEmpty
     * compares against it.
     */
    const val PREF_NO_VAL = "PREF_NO_VAL"

    private const val PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN"
    private const val PREF_SAVE_USER = "PREF_SAVE_USER"
    private const val PREF_FIRST_LAUNCHED = "PREF_FIRST_LAUNCHED"


    private const val PREF_LANG_CODE = "PREF_LANG_CODE"
    private const val PREF_LANG_DEFAULT_VAL = "ru"
    private const val PREF_PERM_PUSH = "PREF_PERM_PUSH"
    private const val PREF_PERM_AUDIO = "PREF_PERM_AUDIO"
    private const val PREF_SAVED_USER_MODEL = "PREF_SAVED_USER_MODEL"

    private const val PREF_PUSH_RECEIVED = "PREF_PUSH_RECEIVED"


    fun setAccessToken(accessToken: String) {
        Prefs.putString(PREF_ACCESS_TOKEN, accessToken)
    }

    fun getAccessToken(): String {
        return Prefs.getString(PREF_ACCESS_TOKEN, PREF_NO_VAL)
    }

    /**
     * True once any token has been stored, even an empty string, because only the sentinel value
     * counts as absent.
     */
    fun tokenIsNotEmpty(): Boolean {
        return !getAccessToken().equals(PREF_NO_VAL)
    }

    fun saveUser(saveUser: Boolean) {
        Prefs.putBoolean(PREF_SAVE_USER, saveUser)
    }

    /**
     * Reads the flag written by saveUser, defaulting to false, and does not check whether a user
     * model exists.
     */
    fun isUserSaved(): Boolean {
        return Prefs.getBoolean(PREF_SAVE_USER, false)
    }


    fun setLanguage(lang: String) {
        Prefs.putString(PREF_LANG_CODE, lang)
    }

    fun getLanguage(): String {
        return Prefs.getString(PREF_LANG_CODE, PREF_LANG_DEFAULT_VAL)
    }

    fun setSound(sound: Int) {
        Prefs.putInt(PREF_PERM_AUDIO, sound)
    }

    /**
     * Returns 0 until setSound has been called.
     */
    fun getSound(): Int {
        return Prefs.getInt(PREF_PERM_AUDIO, 0)
    }

    fun setPush(push: Int) {
        Prefs.putInt(PREF_PERM_PUSH, push)
    }

    /**
     * Returns 0 until setPush has been called.
     */
    fun getPush(): Int {
        return Prefs.getInt(PREF_PERM_PUSH, 0)
    }


    fun saveUserModel(user: User) {
        Prefs.putString(PREF_SAVED_USER_MODEL, GsonHelper.getJsonFromObject(user))
    }

    fun deleteUserModel() {
        Prefs.remove(PREF_SAVED_USER_MODEL)
    }

    /**
     * Returns null if nothing was saved or deleteUserModel ran since; otherwise GsonHelper parses
     * the stored JSON back into a User.
     */
    fun getUserModel(): User? {
        val nullableDataString = Prefs.getString(PREF_SAVED_USER_MODEL, null)
        var user: User? = null
        nullableDataString?.let {
            user = GsonHelper.getObjectFromString(it, User::class.java)
        }
        return user
    }


    fun setFirstTimeLaunched(firstTimeLaunched: Boolean) {
        Prefs.putBoolean(PREF_FIRST_LAUNCHED, firstTimeLaunched)
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until
     * setFirstTimeLaunched(false) is stored.
     */
    fun isFirstTimeLaunched(): Boolean {
        return Prefs.getBoolean(PREF_FIRST_LAUNCHED, true)
    }

    fun setPushReceived(received: Boolean) {
        Prefs.putBoolean(PREF_PUSH_RECEIVED, received)
    }

    fun isPushReceived(): Boolean {
        // Defaults to false until setPushReceived(true) is stored.
        return Prefs.getBoolean(PREF_PUSH_RECEIVED, false)
    }


}
