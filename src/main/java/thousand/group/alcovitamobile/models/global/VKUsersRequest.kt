package thousand.group.alcovitamobile.models.global

import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

/**
 * The VK users.get method; with no user ids it returns the signed-in user. The reply is
 * {"response": [user, ...]}.
 */
class VKUsersRequest : VKRequest<List<VKUser>>("users.get") {
    override fun parse(r: JSONObject): List<VKUser> {
        val users = r.getJSONArray("response")
        val result = ArrayList<VKUser>()
        for (i in 0 until users.length()) {
            result.add(VKUser.parse(users.getJSONObject(i)))
        }
        return result
    }
}
