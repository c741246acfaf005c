// Part of the replacement server (a stand-in for the company's API and the places look-up): HTTP and routes.
package stub.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ReplacementServer(catalogue: File = File("stubs/server/catalogue.json")) {
    private val store = Store(Catalogue.load(catalogue))
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: 0}/"

    private val routes: Map<String, (Req) -> Any> = with(store) {
        mapOf(
            "POST user/login" to store::login,
            "POST user/login_social_network" to store::loginSocial,
            "POST user/register" to store::register,
            "POST user/register_verify_code" to store::registerVerify,
            "POST user/password/restore_pass_create" to store::restoreCreate,
            "POST user/password/restore_pass_code_check" to store::restoreCheck,
            "POST user/password/restore_pass" to store::restorePass,
            "POST user/edit" to store::edit,
            "GET user/get_by_id" to store::profile,
            "POST user/get_by_user_id" to store::userById,
            "GET category/get_parent" to { _ -> parents() },
            "POST category/get_sub" to { r -> subs(r) },
            "POST category_param/get" to { r -> filterCats(r) },
            "GET slider/get" to { _ -> sliders() },
            "GET product/main_page" to { r -> mainPage(r) },
            "GET product/get" to { r -> products(r) },
            "POST product/filter" to { r -> filter(r) },
            "POST product/get_by_id" to { r -> detail(r) },
            "POST web_view/get_by_id" to { r -> webView(r) },
            "POST info/get" to { r -> info(r) },
            "GET city/get_all" to { _ -> cities() },
            "GET user_favorite/get" to { r -> favouriteList(r) },
            "POST user_favorite/create" to { r -> favourite(r, true) },
            "POST user_favorite/delete" to { r -> favourite(r, false) },
            "POST review/create" to { r -> review(r) },
            "POST basket/product_plus" to { r -> plus(r) },
            "GET basket/get_active" to { r -> active(r) },
            "POST basket/product_minus" to { r -> minus(r, false) },
            "POST basket/product_delete" to { r -> minus(r, true) },
            "GET basket/in_processing" to { r -> inProcessing(r) },
            "POST basket/send_for_verification" to { r -> sendForVerification(r) },
            "GET basket/done_basket/get" to { r -> history(r) },
            "POST basket/reapeat_basket" to { r -> repeat(r) },
            "POST basket/offline_create" to { r -> offline(r) },
            "GET maps/api/place/autocomplete/json" to { r -> places(r) }
        )
    }

    /**
     * Routes whose errors answer {"message": …}: an app caller reads that field, or none shows the body.
     * Every other route answers its errors as plain text, which all of its app callers show as it is.
     */
    private val messageErrors = setOf(
        "GET category/get_parent", "GET user_favorite/get", "POST user_favorite/delete",
        "POST user/get_by_user_id", "GET maps/api/place/autocomplete/json",
        "GET product/get", "GET slider/get"
    )

    /** Binds 127.0.0.1 on [port] (0 = a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        pool = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** The last code "sent" by SMS to [phone] (its last 10 digits count). */
    fun smsCode(phone: String): String? = synchronized(store) { store.smsCodes[phone.filter { it.isDigit() }.takeLast(10)] }

    private fun handle(ex: HttpExchange) {
        var status = 200
        val path = ex.requestURI.rawPath.trim('/')
        val key = "${ex.requestMethod} $path"
        val body: Any = try {
            val route = routes[key] ?: throw if (routes.keys.any { it.endsWith(" $path") })
                ApiError(405, "Метод ${ex.requestMethod} не поддерживается для $path") else ApiError(404, "Адрес не найден: $path")
            val bytes = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val (parts, files) = if (type.startsWith("multipart/", ignoreCase = true)) parseMultipart(bytes, type)
            else emptyMap<String, String>() to emptyMap()
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.ifEmpty { null }
            val req = Req(path, parseQuery(ex.requestURI.rawQuery), parts, files, token)
            synchronized(store) { route(req) }
        } catch (e: ApiError) {
            status = e.status
            mapOf("message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            mapOf("message" to "Внутренняя ошибка сервера")
        }
        val plain = status != 200 && key in routes && key !in messageErrors
        val out = (if (plain) (body as Map<*, *>)["message"].toString() else gson.toJson(body)).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", if (plain) "text/plain; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }
}
