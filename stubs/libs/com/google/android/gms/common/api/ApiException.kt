// Stand-in for play-services' ApiException (the SDK is not used here): the error of a failed
// Google Sign-In task, e.g. status 12501 (sign-in cancelled) when no local account is set.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode: ")
