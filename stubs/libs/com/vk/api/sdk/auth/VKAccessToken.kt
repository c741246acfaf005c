// Stand-in for the VK SDK's VKAccessToken (the SDK is not used here): the fields the app reads.
package com.vk.api.sdk.auth

class VKAccessToken internal constructor(val email: String?, val phone: String?)
