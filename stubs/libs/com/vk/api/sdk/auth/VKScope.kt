// Stand-in for the VK SDK's VKScope (the SDK is not used here): the scopes the app asks for.
package com.vk.api.sdk.auth

enum class VKScope {
    WALL, PHOTOS, EMAIL, PHONE
}
