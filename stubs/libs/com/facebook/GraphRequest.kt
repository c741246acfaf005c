// Stand-in for the Facebook SDK's GraphRequest (the SDK is not used here): the "me" request
// answers, posted on the main looper, with id, first_name, last_name and email of the local
// account (stub.account.* settings).
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import stub.account.LocalAccount

class GraphRequest private constructor(private val callback: GraphJSONObjectCallback?) {
    var parameters: Bundle = Bundle()

    fun executeAsync() {
        Handler(Looper.getMainLooper()).post {
            val json = JSONObject()
                .put("id", LocalAccount.id.toString())
                .put("first_name", LocalAccount.firstName)
                .put("last_name", LocalAccount.lastName)
                .put("email", LocalAccount.email)
            callback?.onCompleted(json, GraphResponse())
        }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?): GraphRequest = GraphRequest(callback)
    }
}
