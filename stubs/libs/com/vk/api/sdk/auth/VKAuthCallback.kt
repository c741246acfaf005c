// Stand-in for the VK SDK's VKAuthCallback (the SDK is not used here).
package com.vk.api.sdk.auth

interface VKAuthCallback {
    fun onLogin(token: VKAccessToken)
    fun onLoginFailed(errorCode: Int)
}
