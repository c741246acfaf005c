package thousand.group.ayanproject.models.global

import com.google.gson.JsonElement

/**
 * One page of a paged API list; the repositories parse `data` into their own item type.
 */
data class Pagination(
    val data: JsonElement?
)
