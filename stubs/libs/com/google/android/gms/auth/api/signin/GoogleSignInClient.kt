// Stand-in for Google Sign-In's GoogleSignInClient (the SDK is not used here). signInIntent
// carries the local account (stub.account.* settings) as extras, or none when no email is set;
// the app starts it for result, and the intent handed back goes to
// GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import stub.account.LocalAccount

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).apply {
            LocalAccount.email?.let { email ->
                putExtra(EXTRA_EMAIL, email)
                putExtra(EXTRA_DISPLAY_NAME, "${LocalAccount.firstName} ${LocalAccount.lastName}".trim())
            }
        }

    // The stand-in keeps no session, so there is nothing to sign out of.
    fun signOut() {}

    companion object {
        const val ACTION_SIGN_IN = "stub.google.SIGN_IN"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_DISPLAY_NAME = "display_name"
    }
}
