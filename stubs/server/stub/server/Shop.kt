// Part of the replacement server (a stand-in for the company's API): catalogue, favourites, basket, orders, places.
package stub.server

private val OK = emptyMap<String, Any>()

fun Store.item(req: Req): Item = items[req.long("product_id")] ?: throw ApiError(404, "Товар не найден")

fun Store.category(id: Long): Cat = cats[id] ?: throw ApiError(404, "Категория не найдена")

/** The category and all of its descendants. */
fun Store.subtree(id: Long): Set<Long> {
    val out = linkedSetOf(id)
    var grown = true
    while (grown) grown = out.addAll(cat.categories.filter { it.parent_id in out }.map { it.id })
    return out
}

fun Store.root(c: Cat): Cat = if (c.parent_id == 0L) c else root(category(c.parent_id))

fun Store.star(p: Item): Float? {
    val all = p.ratings + (reviews[p.id]?.values ?: emptyList<Float>())
    return if (all.isEmpty()) null else Math.round(all.average() * 10) / 10f
}

fun Store.productJson(p: Item, a: Account?, count: Int = 0, total: Int? = null): Map<String, Any?> = linkedMapOf(
    "id" to p.id, "name" to p.name, "image" to p.image, "price" to p.price,
    "price_without_sale" to p.price_without_sale, "star" to star(p), "country_image" to p.country_image,
    "sale" to p.sale, "isFavorite" to isFavourite(a, p), "inBasket" to inBasket(a, p), "type" to p.type,
    "count" to count, "alc_percent" to p.alc_percent, "volume" to p.volume, "total_price" to total
)

private fun Store.isFavourite(a: Account?, p: Item) = if (a != null && favourites[a.id]?.contains(p.id) == true) 1 else 0

private fun Store.inBasket(a: Account?, p: Item) = if (a != null && baskets[a.id]?.lines?.containsKey(p.id) == true) 1 else 0

fun catJson(c: Cat) = linkedMapOf("id" to c.id, "name" to c.name, "rus_name" to c.rus_name, "parent_id" to c.parent_id)

fun <T> Store.paged(req: Req, all: List<T>, map: (T) -> Any): Any {
    val page = req.opt("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: if (req.opt("page") == null) 1
    else throw ApiError(400, "Неверный номер страницы")
    val per = cat.page_size
    return linkedMapOf(
        "current_page" to page, "data" to all.drop((page - 1) * per).take(per).map(map),
        "last_page" to maxOf(1, (all.size + per - 1) / per), "per_page" to per, "total" to all.size
    )
}

fun Store.parents(): Any = cat.categories.filter { it.parent_id == 0L }.map { catJson(it) }

fun Store.subs(req: Req): Any {
    val id = req.long("cat_id")
    if (id == 0L) return emptyList<Any>()
    category(id)
    return cat.categories.filter { it.parent_id == id }.map { linkedMapOf("id" to it.id, "name" to it.name, "rus_name" to it.rus_name) }
}

/** The filter categories of the cat_id's top category, each with only the params its products have. */
fun Store.filterCats(req: Req): Any {
    val c = category(req.long("cat_id"))
    val top = root(c)
    val inside = subtree(c.id).let { ids -> cat.products.filter { it.cat_id in ids } }
    return cat.filters.filter { it.cat_id == top.id }.map { f ->
        val used = inside.mapNotNull { if (f.name == "country_id") it.country else it.attrs[f.name] }.toSet()
        linkedMapOf(
            "id" to f.id, "name" to f.name, "rus_name" to f.rus_name, "category" to top.name,
            "params" to f.params.filter { it.name in used }.map { linkedMapOf("id" to it.id, "name" to it.name, "image" to it.image) }
        )
    }
}

fun Store.sliders(): Any = cat.sliders

fun Store.mainPage(req: Req): Any {
    val a = userOrNull(req)
    return cat.sections.map { s ->
        linkedMapOf(
            "category_rus_name" to s.category_rus_name, "cat_id" to s.cat_id,
            "products" to s.products.mapNotNull { items[it] }.map { productJson(it, a) }
        )
    }
}

fun Store.products(req: Req): Any {
    val a = userOrNull(req)
    return paged(req, cat.products) { productJson(it, a) }
}

/** Filters by name words, cat_id subtree, price bounds (0 = none), params[i][id]/[values][j] and countries[j]. */
fun Store.filter(req: Req): Any {
    val a = userOrNull(req)
    var list = cat.products
    req.opt("name")?.lowercase()?.split(Regex("\\s+"))?.let { words ->
        list = list.filter { p -> "${p.name} ${p.type ?: ""}".lowercase().let { t -> words.all { it in t } } }
    }
    req.opt("cat_id")?.let { raw ->
        val id = raw.toLongOrNull() ?: throw ApiError(400, "Неверная категория")
        if (id != 0L) subtree(category(id).id).let { ids -> list = list.filter { it.cat_id in ids } }
    }
    fun bound(key: String) = req.opt(key)?.let { it.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "Неверная цена") } ?: 0
    val min = bound("price_min")
    val max = bound("price_max")
    if (min > 0) list = list.filter { it.price >= min }
    if (max > 0) list = list.filter { it.price <= max }
    val groups = HashMap<String, MutableSet<String>>()
    for ((key, value) in req.parts) {
        Regex("params\\[(\\d+)]\\[values]\\[\\d+]").matchEntire(key)?.let { m ->
            val fid = req.opt("params[${m.groupValues[1]}][id]")?.toLongOrNull() ?: throw ApiError(400, "Не указан фильтр")
            val f = cat.filters.firstOrNull { it.id == fid } ?: throw ApiError(400, "Неизвестный фильтр")
            groups.getOrPut(f.name) { HashSet() }.add(value.trim())
        }
        if (Regex("countries\\[\\d+]").matches(key)) groups.getOrPut("country_id") { HashSet() }.add(value.trim())
    }
    for ((name, values) in groups) list = list.filter { (if (name == "country_id") it.country else it.attrs[name]) in values }
    return paged(req, list) { productJson(it, a) }
}

fun Store.detail(req: Req): Any {
    val p = item(req)
    val a = userOrNull(req)
    val rated = if (a != null && reviews[p.id]?.containsKey(a.id) == true) 1 else 0
    return linkedMapOf(
        "id" to p.id, "name" to p.name, "image" to p.image, "price" to p.price,
        "price_without_sale" to p.price_without_sale, "country_image" to p.country_image,
        "country_name" to p.country, "star" to star(p), "sale" to p.sale, "category" to cats[p.cat_id]?.let { catJson(it) },
        "isFavorite" to isFavourite(a, p), "inBasket" to inBasket(a, p), "isRated" to rated, "more_data" to p.more_data
    )
}

fun Store.webView(req: Req): Any =
    mapOf("response" to (cat.web_views[req.long("web_view_id").toString()] ?: throw ApiError(404, "Страница не найдена")))

fun Store.info(req: Req): Any =
    mapOf("response" to (cat.info[req.need("table")] ?: throw ApiError(404, "Страница не найдена")))

fun Store.cities(): Any = cat.cities

fun Store.favouriteList(req: Req): Any {
    val a = user(req)
    return (favourites[a.id] ?: emptySet<Long>()).mapNotNull { items[it] }.map { productJson(it, a) }
}

fun Store.favourite(req: Req, add: Boolean): Any {
    val a = user(req)
    val p = item(req)
    val set = favourites.getOrPut(a.id) { LinkedHashSet() }
    if (add) set.add(p.id) else set.remove(p.id)
    return productJson(p, a)
}

fun Store.review(req: Req): Any {
    val a = user(req)
    val star = req.need("star").toFloatOrNull()?.takeIf { it in 1f..5f } ?: throw ApiError(400, "Оценка должна быть от 1 до 5")
    reviews.getOrPut(item(req).id) { LinkedHashMap() }[a.id] = star
    return OK
}

fun Store.basket(a: Account): Basket = baskets.getOrPut(a.id) { Basket(nextBasketId++) }

private fun Store.lineTotals(b: Basket) = b.lines.entries.mapNotNull { (id, n) -> items[id]?.let { it to n } }

fun Store.plus(req: Req): Any {
    val a = user(req)
    val p = item(req)
    val n = req.int("count").takeIf { it >= 1 } ?: throw ApiError(400, "Количество должно быть больше нуля")
    val b = basket(a)
    b.lines[p.id] = (b.lines[p.id] ?: 0) + n
    val lines = lineTotals(b)
    return linkedMapOf(
        "id" to b.id, "total_price" to lines.sumOf { it.first.price * it.second }, "amount" to lines.sumOf { it.second },
        "products" to lines.map { productJson(it.first, a, it.second, it.first.price * it.second) }
    )
}

fun Store.active(req: Req): Any {
    val a = user(req)
    val b = basket(a)
    val lines = lineTotals(b)
    return linkedMapOf(
        "id" to b.id, "phone" to a.phone, "total_price" to lines.sumOf { it.first.price * it.second }.toString(),
        "amount" to lines.sumOf { it.second }.toString(), "delivery_price" to cat.delivery_price,
        "products" to lines.map { productJson(it.first, a, it.second, it.first.price * it.second) }
    )
}

fun Store.minus(req: Req, all: Boolean): Any {
    val b = basket(user(req))
    val p = item(req)
    val has = b.lines[p.id] ?: throw ApiError(404, "Этого товара нет в корзине")
    val left = if (all) 0 else has - (req.opt("count")?.let { req.int("count") } ?: 1)
    if (left > 0) b.lines[p.id] = left else b.lines.remove(p.id)
    return OK
}

fun Store.inProcessing(req: Req): Any {
    if (basket(user(req)).lines.isEmpty()) throw ApiError(400, "Корзина пуста")
    return OK
}

fun Store.sendForVerification(req: Req): Any {
    val a = user(req)
    val b = basket(a)
    if (b.lines.isEmpty()) throw ApiError(400, "Корзина пуста")
    val address = req.need("address")
    val phone = phone(req)
    val time = req.need("delivery_time")
    val lines = lineTotals(b).map { Line(it.first.id, it.second, it.first.price) }
    orders += Order(
        b.id, a.id, lines, now(), address, phone, req.opt("comment"), time,
        req.opt("do_not_disturb") == "1", cat.delivery_price, "На проверке"
    )
    baskets.remove(a.id)
    return OK
}

fun Store.orderJson(o: Order, a: Account?): Map<String, Any?> = linkedMapOf(
    "id" to o.id, "user" to accounts[o.userId]?.let { userJson(it, null) },
    "products" to o.lines.mapNotNull { l -> items[l.productId]?.let { productJson(it, a, l.count, l.price * l.count) } },
    "total_price" to (o.lines.sumOf { it.price * it.count } + o.deliveryPrice).toString(),
    "amount" to o.lines.sumOf { it.count }.toLong(), "status" to o.status, "comment" to o.comment,
    "created_at" to o.createdAt, "delivery_price" to o.deliveryPrice.toLong(), "address" to o.address
)

fun Store.history(req: Req): Any {
    val a = user(req)
    return paged(req, orders.filter { it.userId == a.id }.sortedByDescending { it.id }) { orderJson(it, a) }
}

fun Store.repeat(req: Req): Any {
    val a = user(req)
    val o = orders.firstOrNull { it.id == req.long("basket_id") && it.userId == a.id } ?: throw ApiError(404, "Заказ не найден")
    val b = basket(a)
    for (l in o.lines) if (items.containsKey(l.productId)) b.lines[l.productId] = (b.lines[l.productId] ?: 0) + l.count
    return OK
}

/** A sale in the shop by a staff user: rows products[k][id] / products[k][count] to user_id. */
fun Store.offline(req: Req): Any {
    admin(req)
    val buyer = accounts[req.long("user_id")] ?: throw ApiError(404, "Покупатель не найден")
    val rows = req.parts.keys.mapNotNull { Regex("products\\[(\\d+)]\\[id]").matchEntire(it)?.groupValues?.get(1) }
        .sortedBy { it.toInt() }
    if (rows.isEmpty()) throw ApiError(400, "Добавьте товары")
    val lines = rows.map { k ->
        val p = items[req.long("products[$k][id]")] ?: throw ApiError(404, "Товар не найден")
        val n = req.opt("products[$k][count]")?.let { req.int("products[$k][count]") } ?: 1
        if (n < 1) throw ApiError(400, "Количество должно быть больше нуля")
        Line(p.id, n, p.price)
    }
    orders += Order(nextBasketId++, buyer.id, lines, now(), "Покупка в магазине", buyer.phone, null, null, false, 0, "Оплачен в магазине")
    buyer.spent += lines.sumOf { it.price * it.count }
    buyer.purchased += lines.sumOf { it.count }
    return OK
}

fun Store.places(req: Req): Any {
    val input = req.query["input"]?.trim().orEmpty()
    // Only the input parameter is read, and it is matched case-insensitively as a substring of the
    // address list from catalogue.json. The key and every other parameter are ignored, and each
    // prediction holds only description. Google's Place Autocomplete service, by contrast, rejects
    // requests that lack a valid key and returns predictions with further fields such as place_id.
    val found = if (input.isEmpty()) emptyList() else cat.addresses.filter { it.contains(input, ignoreCase = true) }
    return linkedMapOf("predictions" to found.map { mapOf("description" to it) }, "status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK")
}
