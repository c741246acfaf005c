// Part of the replacement server (a stand-in for the company's API): the shape of catalogue.json.
package stub.server

import com.google.gson.Gson
import java.io.File

class Cat(val id: Long, val name: String, val rus_name: String, val parent_id: Long)

class Param(val id: Long, val name: String, val image: String?)

/** A filter category of one top category; `name` "country_id" filters by Item.country. */
class Filter(val id: Long, val cat_id: Long, val name: String, val rus_name: String, val params: List<Param>)

class More(val name: String, val value: String, val dev_name: String)

/** A product; `attrs` holds its value for each filter name, `ratings` the seed stars. */
class Item(
    val id: Long, val name: String, val image: String?, val cat_id: Long,
    val country: String, val country_image: String?,
    val price_without_sale: Int, val sale: Int, val type: String?,
    val alc_percent: String?, val volume: String?,
    val attrs: Map<String, String>, val ratings: List<Float>, val more_data: List<More>
) {
    val price: Int get() = price_without_sale - price_without_sale * sale / 100
}

class SectionDef(val category_rus_name: String, val cat_id: Long?, val products: List<Long>)

class SliderDef(val id: Long, val cat_id: Long, val image: String?, val content: String?, val web_view_id: Long)

class CityDef(val id: Long, val name: String)

class SeedUser(
    val id: Long, val name: String, val phone: String, val phone_country_code: String,
    val password: String, val email: String?, val is_admin: Int, val city_id: Long?
)

/** A loyalty level: spent sums from min (inclusive) to max. */
class Level(val id: Int, val min: Int, val max: Int)

class Catalogue(
    val page_size: Int, val delivery_price: Int, val statuses: List<Level>,
    val categories: List<Cat>, val filters: List<Filter>, val products: List<Item>,
    val sections: List<SectionDef>, val sliders: List<SliderDef>, val cities: List<CityDef>,
    val info: Map<String, String>, val web_views: Map<String, String>,
    val addresses: List<String>, val users: List<SeedUser>
) {
    companion object {
        fun load(file: File): Catalogue = Gson().fromJson(file.readText(Charsets.UTF_8), Catalogue::class.java)
    }
}
