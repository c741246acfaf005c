// Stand-in for the Facebook SDK's FacebookCallback (the SDK is not used here). Parameters are
// nullable, as the app's overrides declare them.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)
    fun onCancel()
    fun onError(error: FacebookException?)
}
