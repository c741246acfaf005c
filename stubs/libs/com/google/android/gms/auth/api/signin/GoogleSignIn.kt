// Stand-in for Google Sign-In's GoogleSignIn entry point (the SDK is not used here).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    // A completed task with the account the sign-in intent carried, or a failed one
    // (ApiException 12501, as for a cancelled sign-in) when the result has no account.
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(GoogleSignInClient.EXTRA_EMAIL)
            ?: return Task(null, ApiException(SIGN_IN_CANCELLED))
        val name = data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME)?.takeIf { it.isNotEmpty() }
        return Task(GoogleSignInAccount(email, name), null)
    }
}
