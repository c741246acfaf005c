package thousand.group.alcovitamobile.global.extentions

import java.io.Serializable
import okhttp3.RequestBody

fun <K, V> Map<K, V>.toHashMap(): HashMap<K, V> = HashMap(this)

/**
 * Reads back the request parts stored in a bundle as a Serializable HashMap.
 */
@Suppress("UNCHECKED_CAST")
fun Serializable.toMutableMap(): MutableMap<String, RequestBody> = (this as Map<String, RequestBody>).toMutableMap()
