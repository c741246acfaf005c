// Stand-in for the VK SDK's VK entry point (the SDK is not used here). login starts an intent for
// result that carries the local account (stub.account.* settings), or none when no email is set;
// the activity hands the result to onActivityResult, which calls onLogin or onLoginFailed.
// executeSync answers "users.get" with a reply built from the local account.
package com.vk.api.sdk

import android.app.Activity
import android.content.Intent
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONArray
import org.json.JSONObject
import stub.account.LocalAccount

object VK {
    const val ACTION_LOGIN = "stub.vk.LOGIN"
    const val REQUEST_CODE = 3001
    const val EXTRA_EMAIL = "email"
    const val EXTRA_PHONE = "phone"
    private const val AUTH_CANCELED = 1

    fun login(activity: Activity, scopes: Collection<VKScope>) {
        val intent = Intent(ACTION_LOGIN).apply {
            LocalAccount.email?.let { email ->
                putExtra(EXTRA_EMAIL, email)
                putExtra(EXTRA_PHONE, LocalAccount.phone)
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    // True when the result was the VK login's; then the callback has been called.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: VKAuthCallback): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val email = data?.getStringExtra(EXTRA_EMAIL)
        if (resultCode == Activity.RESULT_OK && email != null) {
            callback.onLogin(VKAccessToken(email, data.getStringExtra(EXTRA_PHONE)))
        } else {
            callback.onLoginFailed(AUTH_CANCELED)
        }
        return true
    }

    // The stand-in keeps no session, so there is nothing to log out of.
    fun logout() {}

    fun <T> executeSync(request: VKRequest<T>): T {
        check(request.method == "users.get") { "The VK stand-in answers only users.get, not ${request.method}" }
        check(LocalAccount.email != null) { "No local VK account is set" }
        val user = JSONObject()
            .put("id", LocalAccount.id)
            .put("first_name", LocalAccount.firstName)
            .put("last_name", LocalAccount.lastName)
        return request.parse(JSONObject().put("response", JSONArray().put(user)))
    }
}
