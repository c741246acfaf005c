/*
 * Converts model objects to and from JSON text or Gson trees, creating a fresh Gson for each call
 * so that calls share no state. getType builds a parameterized Type for the Type-based overload of
 * getObjectFromJson. getExceptionMessage reads the "message" string from an error body.
 */
package thousand.group.alcovitamobile.global.helpers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GsonHelper {
    // Builds the generic type rawClass<param> so Gson can deserialize parameterized classes
    internal fun getType(rawClass: Class<*>, param: Class<*>): Type {
        // Only one type argument is supported, and the null owner type treats rawClass as a
        // top-level class.
        return object : ParameterizedType {
            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(param)
            }

            override fun getRawType(): Type {
                return rawClass
            }

            override fun getOwnerType(): Type? {
                return null
            }
        }
    }

    internal fun <T> getJsonFromObject(model: T): String {
        val gson = Gson()
        return gson.toJson(model)
    }

    internal fun <T> getObjectFromJson(jsonObject: JsonObject, clazz: Class<T>): T {
        val gson = Gson()
        return gson.fromJson(jsonObject, clazz)
    }

    /**
     * T is not checked against type, so the caller must pass a matching Type, for example
     * getType(List::class.java, Item::class.java) for a List<Item> result.
     */
    internal fun <T> getObjectFromJson(jsonElement: JsonElement?, type: Type): T {
        val gson = Gson()
        return gson.fromJson(jsonElement, type)
    }

    internal fun <T> getObjectFromString(modelString: String, clazz: Class<T>): T {
        val gson = Gson()
        return gson.fromJson(modelString, clazz)
    }

    internal fun getExceptionMessage(modelString: String): String {
        // modelString must parse to a JSON object that has a "message" field holding a primitive,
        // or the conversions below throw.
        val jsonObject = JsonParser().parse(modelString).asJsonObject
        return jsonObject.get("message").asString
    }
}
