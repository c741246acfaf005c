// Part of the replacement server (a stand-in for the company's API): in-memory state and the user endpoints.
package stub.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.random.Random

class Account(
    val id: Long, var name: String, val phone: String, val code: String, var password: String,
    val email: String?, val isAdmin: Int, val cityId: Long?, val age: String?, val gender: String?
) {
    var image: String? = null
    var imageBytes: ByteArray? = null
    var deviceType: String? = null
    var deviceToken: String? = null
    var spent = 0L
    var purchased = 0L
}

/** A sign-up waiting for its SMS code. */
class Signup(val fields: Map<String, String>)

class Line(val productId: Long, val count: Int, val price: Int)

class Order(
    val id: Long, val userId: Long, val lines: List<Line>, val createdAt: String, val address: String?,
    val phone: String?, val comment: String?, val deliveryTime: String?, val doNotDisturb: Boolean,
    val deliveryPrice: Int, val status: String
)

/** The active basket of a user: product id -> count, in the order added. */
class Basket(val id: Long, val lines: LinkedHashMap<Long, Int> = LinkedHashMap())

class Store(val cat: Catalogue) {
    val accounts = LinkedHashMap<Long, Account>()
    val tokens = HashMap<String, Long>()
    val smsCodes = HashMap<String, String>()
    val signups = HashMap<String, Signup>()
    val restoring = HashMap<String, Boolean>()
    val favourites = HashMap<Long, LinkedHashSet<Long>>()
    val reviews = HashMap<Long, LinkedHashMap<Long, Float>>()
    val baskets = HashMap<Long, Basket>()
    val orders = ArrayList<Order>()
    var nextBasketId = 1L
    val items = cat.products.associateBy { it.id }
    val cats = cat.categories.associateBy { it.id }

    init {
        for (u in cat.users) accounts[u.id] = Account(
            u.id, u.name, u.phone, u.phone_country_code, u.password, u.email, u.is_admin, u.city_id, null, null
        )
    }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun user(req: Req): Account =
        req.token?.let { tokens[it] }?.let { accounts[it] } ?: throw ApiError(401, "Требуется вход в аккаунт")

    fun userOrNull(req: Req): Account? = req.token?.let { tokens[it] }?.let { accounts[it] }

    fun admin(req: Req): Account =
        user(req).takeIf { it.isAdmin == 1 } ?: throw ApiError(403, "Доступно только сотрудникам магазина")

    private fun issueToken(a: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = a.id }

    fun userJson(a: Account, token: String?): Map<String, Any?> {
        val level = cat.statuses.lastOrNull { a.spent >= it.min } ?: cat.statuses.first()
        return linkedMapOf(
            "id" to a.id, "name" to a.name, "phone" to a.phone, "phone_country_code" to a.code,
            "token" to token, "image" to a.image, "qr_image" to "qr/${a.id}.png",
            "amount_of_purchased_products" to a.purchased, "status_id" to level.id,
            "status_min" to level.min, "status_current" to a.spent.toInt(), "status_max" to level.max,
            "is_admin" to a.isAdmin, "email" to a.email
        )
    }

    /** The 10-digit phone of a request. */
    fun phone(req: Req, field: String = "phone"): String {
        val digits = req.need(field).filter { it.isDigit() }
        if (digits.length != 10) throw ApiError(400, "Номер телефона должен содержать 10 цифр")
        return digits
    }

    private fun countryCode(req: Req): String? = req.opt("phone_country_code")?.filter { it.isDigit() }?.ifEmpty { null }

    private fun sendSms(code: String, phone: String) {
        val sms = "%04d".format(Random.nextInt(10000))
        smsCodes[phone] = sms
        println("SMS to +$code$phone: $sms")
    }

    private fun checkCode(req: Req, phone: String) {
        if (smsCodes[phone] == null || smsCodes[phone] != req.need("code")) throw ApiError(422, "Неверный код из SMS")
    }

    private fun byPhone(phone: String) = accounts.values.firstOrNull { it.phone == phone }

    private fun rememberDevice(a: Account, req: Req) {
        req.opt("device_type")?.let { a.deviceType = it }
        req.opt("device_token")?.let { a.deviceToken = it }
    }

    fun login(req: Req): Any {
        val phone = phone(req)
        val code = countryCode(req)
        val a = byPhone(phone)?.takeIf { (code == null || it.code == code) && it.password == req.opt("password") }
            ?: throw ApiError(401, "Неверный номер телефона или пароль")
        rememberDevice(a, req)
        return userJson(a, issueToken(a))
    }

    fun loginSocial(req: Req): Any {
        val email = req.opt("email")
        val phone = req.opt("phone")?.filter { it.isDigit() }?.takeLast(10)
        if (email == null && phone == null) throw ApiError(400, "Не указаны email или телефон")
        val a = accounts.values.firstOrNull { email != null && it.email.equals(email, ignoreCase = true) }
            ?: phone?.let { byPhone(it) }
            ?: throw ApiError(400, "Пользователь не найден, зарегистрируйтесь")
        return userJson(a, issueToken(a))
    }

    fun register(req: Req): Any {
        val phone = phone(req)
        if (byPhone(phone) != null) throw ApiError(400, "Номер +${countryCode(req) ?: "7"} $phone уже зарегистрирован")
        val resend = req.opt("name") == null && req.opt("password") == null
        val signup = if (resend) {
            signups[phone] ?: throw ApiError(400, "Заполните данные для регистрации")
        } else {
            req.need("name"); req.need("password")
            val email = req.opt("email")
            if (email != null && accounts.values.any { it.email.equals(email, ignoreCase = true) })
                throw ApiError(400, "Email $email уже используется")
            req.opt("city_id")?.let { id ->
                if (cat.cities.none { it.id.toString() == id }) throw ApiError(400, "Неизвестный город")
            }
            Signup(req.parts.filterValues { it.trim() != "null" && it.isNotBlank() }.mapValues { it.value.trim() })
        }
        signups[phone] = signup
        val code = signup.fields["phone_country_code"]?.filter { it.isDigit() }?.ifEmpty { null } ?: "7"
        sendSms(code, phone)
        return "Код отправлен на +$code $phone"
    }

    fun registerVerify(req: Req): Any {
        val phone = phone(req)
        val f = signups[phone]?.fields ?: throw ApiError(404, "Регистрация для этого номера не начата")
        checkCode(req, phone)
        if (byPhone(phone) != null) throw ApiError(400, "Номер уже зарегистрирован")
        val id = (accounts.keys.maxOrNull() ?: 0) + 1
        val a = Account(
            id, f.getValue("name"), phone, f["phone_country_code"]?.filter { it.isDigit() }?.ifEmpty { null } ?: "7",
            f.getValue("password"), f["email"], 0, f["city_id"]?.toLongOrNull(), f["age"], f["gender"]
        )
        a.deviceType = f["device_type"]
        a.deviceToken = f["device_token"]
        accounts[id] = a
        signups.remove(phone)
        smsCodes.remove(phone)
        return userJson(a, issueToken(a))
    }

    fun restoreCreate(req: Req): Any {
        val phone = phone(req)
        val a = byPhone(phone) ?: throw ApiError(404, "Пользователь с таким номером не найден")
        restoring[phone] = false
        sendSms(a.code, phone)
        return userJson(a, null)
    }

    fun restoreCheck(req: Req): Any {
        val phone = phone(req)
        if (restoring[phone] == null) throw ApiError(404, "Сначала запросите код")
        checkCode(req, phone)
        restoring[phone] = true
        return emptyMap<String, Any>()
    }

    fun restorePass(req: Req): Any {
        val phone = phone(req)
        val a = byPhone(phone) ?: throw ApiError(404, "Пользователь с таким номером не найден")
        if (restoring[phone] != true) throw ApiError(403, "Сначала подтвердите код из SMS")
        a.password = req.opt("password") ?: throw ApiError(400, "Введите новый пароль")
        restoring.remove(phone)
        smsCodes.remove(phone)
        return userJson(a, issueToken(a))
    }

    fun edit(req: Req): Any {
        val a = user(req)
        val old = req.opt("password_old")
        val new = req.opt("password_new")
        if ((old == null) != (new == null)) throw ApiError(400, "Укажите старый и новый пароль")
        if (old != null && old != a.password) throw ApiError(400, "Неверный старый пароль")
        val image = req.files["image"]
        if (image != null && image.bytes.isEmpty()) throw ApiError(400, "Пустой файл изображения")
        req.opt("name")?.let { a.name = it }
        if (new != null) a.password = new
        if (image != null) {
            val ext = image.fileName?.substringAfterLast('.', "")?.ifEmpty { null }
                ?: image.type?.substringAfter('/')?.ifEmpty { null } ?: "jpg"
            a.image = "uploads/avatars/${a.id}_${System.currentTimeMillis()}.$ext"
            a.imageBytes = image.bytes
        }
        return emptyMap<String, Any>()
    }

    fun profile(req: Req): Any = userJson(user(req), req.token)

    fun userById(req: Req): Any {
        user(req)
        return accounts[req.long("user_id")]?.let { userJson(it, null) } ?: throw ApiError(404, "Покупатель не найден")
    }
}
