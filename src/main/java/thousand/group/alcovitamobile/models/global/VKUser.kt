package thousand.group.alcovitamobile.models.global

import org.json.JSONObject

/**
 * A VK user as the users.get method returns it; only the names are read.
 */
data class VKUser(
    val firstName: String = "",
    val lastName: String = ""
) {
    companion object {
        fun parse(json: JSONObject) = VKUser(
            firstName = json.optString("first_name", ""),
            lastName = json.optString("last_name", "")
        )
    }
}
