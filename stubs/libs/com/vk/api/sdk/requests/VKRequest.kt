// Stand-in for the VK SDK's VKRequest (the SDK is not used here): an API method whose JSON reply
// the subclass parses; VK.executeSync runs it.
package com.vk.api.sdk.requests

import org.json.JSONObject

abstract class VKRequest<T>(val method: String) {
    abstract fun parse(r: JSONObject): T
}
