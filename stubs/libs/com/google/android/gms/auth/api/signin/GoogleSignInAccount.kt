// Stand-in for Google Sign-In's GoogleSignInAccount (the SDK is not used here): the fields the
// app reads.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val email: String?, val displayName: String?)
