// Stand-in for the Facebook SDK's LoginManager (the SDK is not used here). A login answers on the
// main looper through the callback registered last (the screen on top): onSuccess with a
// LoginResult for the local account (stub.account.* settings), or onError when no email is set.
package com.facebook.login

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import stub.account.LocalAccount

class LoginManager private constructor() {
    private val callbacks = LinkedHashMap<CallbackManager, FacebookCallback<LoginResult>>()

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbacks.remove(callbackManager)
        callbacks[callbackManager] = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbacks.remove(callbackManager)
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        val callback = callbacks.values.lastOrNull() ?: return
        Handler(Looper.getMainLooper()).post {
            if (LocalAccount.email == null) {
                callback.onError(FacebookException("No local account is set"))
            } else {
                callback.onSuccess(LoginResult(AccessToken()))
            }
        }
    }

    // The stand-in keeps no session, so there is nothing to log out of.
    fun logOut() {}

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
