// Part of the replacement server (a stand-in for the company's API): requests, multipart parsing, errors.
package stub.server

import java.io.ByteArrayOutputStream

/** Ends a request with [status] and the message, as plain text or as {"message": message} (see ReplacementServer). */
class ApiError(val status: Int, message: String) : Exception(message)

class Upload(val fileName: String?, val type: String?, val bytes: ByteArray)

private val labels = mapOf(
    "phone" to "номер телефона", "password" to "пароль", "name" to "имя", "code" to "код из SMS",
    "address" to "адрес доставки", "delivery_time" to "время доставки", "product_id" to "товар",
    "count" to "количество", "user_id" to "покупатель", "email" to "email"
)

private fun label(name: String) = labels[name] ?: name

class Req(
    val path: String, val query: Map<String, String>, val parts: Map<String, String>,
    val files: Map<String, Upload>, val token: String?
) {
    /** The trimmed value of a part (or query parameter); blank and the text "null" count as absent. */
    fun opt(name: String): String? =
        (parts[name] ?: query[name])?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

    fun need(name: String): String = opt(name) ?: throw ApiError(400, "Не указано поле «${label(name)}»")

    fun long(name: String): Long =
        need(name).toLongOrNull() ?: throw ApiError(400, "Неверное значение поля «${label(name)}»")

    fun int(name: String): Int =
        need(name).toDoubleOrNull()?.toInt() ?: throw ApiError(400, "Неверное значение поля «${label(name)}»")
}

/** Splits a multipart/form-data body into text parts and file parts (a file name or a non-text type). */
fun parseMultipart(body: ByteArray, contentType: String): Pair<Map<String, String>, Map<String, Upload>> {
    val parts = mutableMapOf<String, String>()
    val files = mutableMapOf<String, Upload>()
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
        ?: throw ApiError(400, "Неверный формат запроса")
    val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val crlf = "\r\n".toByteArray()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        val after = pos + delim.size
        if (after + 1 < body.size && body[after] == '-'.code.toByte() && body[after + 1] == '-'.code.toByte()) break
        val start = indexOf(body, crlf, after).takeIf { it >= 0 }?.plus(2) ?: break
        val next = indexOf(body, delim, start).takeIf { it >= 0 } ?: break
        var end = next
        if (end - start >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
        val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headEnd in start..end) {
            val headers = String(body, start, headEnd - start, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.lowercase().startsWith("content-disposition:") } ?: ""
            val type = headers.firstOrNull { it.lowercase().startsWith("content-type:") }?.substringAfter(':')?.trim()
            val name = Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val content = body.copyOfRange(minOf(headEnd + 4, end), end)
            if (name != null) {
                if (fileName != null || (type != null && !type.startsWith("text/", ignoreCase = true)))
                    files[name] = Upload(fileName, type, content)
                else parts[name] = String(content, Charsets.UTF_8)
            }
        }
        pos = next
    }
    return parts to files
}

private fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - what.size) {
        for (j in what.indices) if (data[i + j] != what[j]) continue@outer
        return i
    }
    return -1
}

/** Parses a raw query; decodes leniently (a stray '%' stays as it is, '+' is a space). */
fun parseQuery(raw: String?): Map<String, String> {
    if (raw.isNullOrEmpty()) return emptyMap()
    return raw.split('&').filter { it.isNotEmpty() }.associate {
        val eq = it.indexOf('=')
        if (eq < 0) decode(it) to "" else decode(it.substring(0, eq)) to decode(it.substring(eq + 1))
    }
}

private fun decode(s: String): String {
    val out = ByteArrayOutputStream()
    var i = 0
    while (i < s.length) {
        val c = s[i]
        val hex = if (c == '%' && i + 2 < s.length) s.substring(i + 1, i + 3)
            .takeIf { h -> h.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' } }?.toInt(16) else null
        when {
            hex != null -> { out.write(hex); i += 3; continue }
            c == '+' -> out.write(' '.code)
            else -> out.write(c.toString().toByteArray(Charsets.UTF_8))
        }
        i++
    }
    return String(out.toByteArray(), Charsets.UTF_8)
}
