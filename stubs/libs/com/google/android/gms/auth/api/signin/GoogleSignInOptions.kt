// Stand-in for Google Sign-In's GoogleSignInOptions (the SDK is not used here): the options are
// accepted and not used, since the stand-in always signs in the local account.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String): Builder = this
        fun requestEmail(): Builder = this
        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
