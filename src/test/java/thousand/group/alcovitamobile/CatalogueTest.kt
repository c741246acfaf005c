/*
 * Tests the catalogue screens reached from Home of MainActivity under Robolectric, acting through
 * views and then checking the server through HTTP helpers. home() launches for a returning user
 * and waits for the four sections and four category cards, and every test starts from it, some
 * after loginCustomer(). The RecyclerView.row helpers scroll a row into view before returning it,
 * because only laid-out positions have view holders; scrollThrough uses that to walk paged result
 * lists. click() idles the main looper after each tap, so posted work settles before the next
 * step. Server state is read back with favourites(), basketCount() and product/get_by_id.
 */
package thousand.group.alcovitamobile

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonParser
import java.time.Duration
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global_utils.adapters.FilterCatTitleAdapter
import thousand.group.alcovitamobile.global_utils.adapters.ProductAdapter
import thousand.group.alcovitamobile.global_utils.adapters.ProductTypeAdapter
import thousand.group.alcovitamobile.global_utils.adapters.SearchProductAdapterR
import thousand.group.alcovitamobile.global_utils.adapters.SingleSelFilterCatAdapter
import thousand.group.alcovitamobile.global_utils.custom_views.CounterView
import thousand.group.alcovitamobile.global_utils.custom_views.HorizontalEditText
import thousand.group.alcovitamobile.global_utils.custom_views.SvgRatingBar
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.FilterCategoryParameter
import thousand.group.alcovitamobile.views.auth.views.AuthActivity
import thousand.group.alcovitamobile.views.main.views.FilterProductsFragment
import thousand.group.alcovitamobile.views.main.views.HomeFragment
import thousand.group.alcovitamobile.views.main.views.MainActivity
import thousand.group.alcovitamobile.views.main.views.ProductDetailFragment
import thousand.group.alcovitamobile.views.main.views.SearchResultFragment

/** Catalogue jobs from Home: sections, search, filter, results, product detail, row actions. */
class CatalogueTest : AppTest() {

    /**
     * Set by home(), which every test calls first.
     */
    private lateinit var activity: MainActivity

    /** Home of a returning user (no sign-up offer popping up over the screens), shown and online. */
    private fun home() {
        LocaleStorage.setFirstTimeLaunched(false)
        activity = launch()
        // count() gives -1 while a list or its adapter does not exist yet, so the wait cannot pass
        // early on a missing list.
        waitFor("home sections") { count(R.id.sections_list) == 4 && count(R.id.rcv_home_cats) == 4 }
        online(activity)
    }

    private fun list(id: Int): RecyclerView = activity.findViewById(id)

    /**
     * -1 means no such list or no adapter, as opposed to 0 for an empty list.
     */
    private fun count(id: Int) = activity.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: -1

    /** The row at [pos] of a list, scrolled into view. */
    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        waitFor("row $pos") { findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The row of a list whose [textId] view reads [text]. */
    private fun RecyclerView.row(textId: Int, text: String): View {
        // Waits for at least one row, then scrolls to each row in turn and returns the first whose
        // view reads [text]; no match throws NoSuchElementException.
        waitFor("rows") { (adapter?.itemCount ?: 0) > 0 }
        return (0 until adapter!!.itemCount).map { row(it) }.first { it.findViewById<TextView>(textId).text == text }
    }

    /** Product [pos] of Home section [section]. */
    private fun sectionRow(section: Int, pos: Int) =
        list(R.id.sections_list).row(section).findViewById<RecyclerView>(R.id.products_list).row(pos)

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The row's basket button text, "В корзине" once the product is in the basket.
     */
    private fun basketText(row: View) = row.findViewById<TextView>(R.id.basket_controller_btn).text.toString()

    /** Scrolls a paged list row by row, as a user does, until it has [total] rows. */
    private fun scrollThrough(id: Int, total: Int) {
        // seen survives between wait attempts, so each row is scrolled to once, and rows added by
        // a new page are visited on a later attempt; for total 14 the wait ends once 14 rows
        // exist.
        var seen = 0
        waitFor("$total rows") {
            while (seen < count(id)) list(id).row(seen++)
            count(id) == total
        }
    }

    /**
     * Read anew on each use, so after loginCustomer() it is the stored token.
     */
    private val token get() = LocaleStorage.getAccessToken()

    /**
     * Reads the favourites straight from the server with an OkHttp call; the body is a JSON array
     * of products mapped to their ids, in server order, and use closes the response.
     */
    private fun favourites() = OkHttpClient().newCall(
        Request.Builder().url(server.baseUrl + "user_favorite/get").header("Authorization", "Bearer $token").build()
    ).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonArray.map { p -> p.asJsonObject["id"].asInt } }

    /**
     * Count of product [id] in the server's active basket, 0 when it is not there.
     */
    private fun basketCount(id: Int) = get("basket/get_active")["products"].asJsonArray
        .map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }?.get("count")?.asInt ?: 0

    private fun form(vararg parts: Pair<String, String>) = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { parts.forEach { addFormDataPart(it.first, it.second) } }.build()

    /** The add-to-basket sheet: plus once on the caller's own counter, then add. */
    private fun addTwoFromSheet(counterId: Int) {
        // One plus tap must give 2, which shows the sheet's counter starting at 1.
        waitFor("basket sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val counter = sheet.findViewById<CounterView>(counterId)!!
        click(counter.findViewById(R.id.plus_btn))
        assertEquals(2, counter.count)
        click(sheet.findViewById(R.id.btn_add_basket_item)!!)
        // The sheet must close after adding.
        waitFor("sheet closed") { !sheet.isShowing }
    }

    private fun filterSheet(): View {
        waitFor("filter sheet") {
            // The filter sheet is a FilterProductsFragment shown as a dialog; the last such
            // fragment's view is returned.
            activity.supportFragmentManager.fragments.any { it is FilterProductsFragment && it.dialog?.isShowing == true }
        }
        return activity.supportFragmentManager.fragments.last { it is FilterProductsFragment }.requireView()
    }

    private fun price(sheet: View, id: Int) = sheet.findViewById<HorizontalEditText>(id).editText

    private fun loginStarted(): Boolean {
        // nextStartedActivityForResult removes the start it returns, so each call looks at a fresh
        // launch.
        waitFor("login screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent.component?.className == AuthActivity::class.java.name
    }

    @Test
    fun homeRefreshesAndSectionLinkOpensTheFilterSearchOfItsCategory() {
        loginCustomer()
        home()
        // Product 23 goes into the basket after Home has loaded, so only a refresh can make its
        // row read "В корзине".
        post("basket/product_plus", form("product_id" to "23", "count" to "1"), token)
        // Pull-to-refresh while the last section ("Пиво", product 23 first) is shown, so it is bound
        // before the first ones; each section still shows its own products.
        list(R.id.sections_list).row(3)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(activity.findViewById(R.id.swipe_refresh_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Product 23 is first in section 3, so this row shows that the refresh reached the server
        // basket.
        waitFor("refreshed row") { basketText(sectionRow(3, 0)) == "В корзине" }
        // Section 0 still shows its own first product after the refresh.
        assertEquals("Виски Старый Хайленд 12 лет", sectionRow(0, 0).findViewById<TextView>(R.id.product_name).text)

        // Section 2 is "Вино" (cat_id 2); its link lists every wine, page after page.
        click(list(R.id.sections_list).row(2).findViewById(R.id.link_text))
        waitFor("results") { activity.topFragment() is SearchResultFragment && count(R.id.result_list) > 0 }
        // 14 wines arrive over more than one page; each row title checked below starts with
        // "Вино".
        scrollThrough(R.id.result_list, 14)
        assertTrue((0 until 14).all { list(R.id.result_list).row(it).findViewById<TextView>(R.id.product_name).text.startsWith("Вино") })
    }

    @Test
    fun searchByNameFindsPagesAndCancels() {
        loginCustomer()
        home()
        val search = activity.findViewById<EditText>(R.id.search_filter_edit_text)
        // Typing starts a name search; its results replace the Home sections.
        search.setText("вино")
        waitFor("first page") { count(R.id.result_list) > 0 }
        scrollThrough(R.id.result_list, 14)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inc_search).visibility)
        // Every rated product shows its stars and value, in recycled rows too.
        val rated = (0 until 14).filter { (list(R.id.result_list).adapter as SearchProductAdapterR).getItem(it).star != null }
        for (pos in rated) with(list(R.id.result_list).row(pos)) {
            assertEquals(View.VISIBLE, findViewById<View>(R.id.ratingBar2).visibility)
            assertEquals(View.VISIBLE, findViewById<View>(R.id.rating_value_text).visibility)
        }
        // A search row's heart: product 9 is the first wine.
        click(list(R.id.result_list).row(0).findViewById(R.id.favourite_indicator))
        // The favourites list holds only product 9, so the heart changed just that product.
        waitFor("favourite on the server") { favourites() == listOf(9) }

        search.setText("абсент")
        // A query with no matches shows the nothing-found text.
        waitFor("nothing found") { activity.findViewById<View>(R.id.nothing_found_text).visibility == View.VISIBLE }

        click(activity.findViewById(R.id.cancel_text))
        // Cancel clears the query and brings Home back.
        assertEquals("", search.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inc_home).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inc_search).visibility)
    }

    @Test
    fun nameSearchPagesOnByNameAfterAFilterSearchFindsNothing() {
        // No login here; the filter and name searches do not need a token.
        home()
        // "вино" typed and, before its search starts a second later, the "Пиво" card tapped.
        activity.findViewById<EditText>(R.id.search_filter_edit_text).setText("вино")
        click(list(R.id.rcv_home_cats).row(2).findViewById(R.id.ibtn_cat))
        val sheet = filterSheet()
        // The name search still fills the results behind the filter sheet.
        waitFor("name search behind the sheet") { count(R.id.result_list) > 0 }
        // Picking the beer card loads one type level into the sheet.
        waitFor("beer levels") { sheet.findViewById<RecyclerView>(R.id.product_type_categories_list).adapter?.itemCount == 1 }
        price(sheet, R.id.et_from).setText("5000")
        price(sheet, R.id.et_to).setText("9000")
        click(sheet.findViewById(R.id.search_btn))
        // The filter search for beer priced 5000 to 9000 finds nothing.
        waitFor("no beer in that range") { dialogMessage() == "Ничего не найдено" }
        // After that empty filter search, paging of the list goes on by the name "вино" until all
        // 14 rows are there.
        scrollThrough(R.id.result_list, 14)
    }

    @Test
    fun aResultDetailChangeLeavesTheCancelledNameSearchAlone() {
        loginCustomer()
        home()
        // One row found, then cancelled: the rows stay behind the home sections.
        activity.findViewById<EditText>(R.id.search_filter_edit_text).setText("шато")
        // "шато" matches one product.
        waitFor("one row") { count(R.id.result_list) == 1 }
        click(activity.findViewById(R.id.cancel_text))
        click(list(R.id.sections_list).row(2).findViewById(R.id.link_text))
        waitFor("results") { activity.topFragment() is SearchResultFragment && count(R.id.result_list) > 1 }
        // The detail of result 1 (product 10) broadcasts its change with that position.
        click(list(R.id.result_list).row(1))
        waitFor("detail") { activity.topFragment() is ProductDetailFragment }
        // The favourite is changed on the detail screen of product 10.
        click(activity.findViewById(R.id.favourite_indicator))
        waitFor("favourite on the server") { favourites() == listOf(10) }
        activity.onBackPressed()
        // Coming back must land on the results page.
        waitFor("results again") { activity.topFragment() is SearchResultFragment }
    }

    @Test
    fun adaptersForgetTheRowsOfTheirOldData() {
        home()
        // The adapters are driven directly, with a bare FrameLayout as the parent for inflating
        // rows.
        val parent = FrameLayout(activity)
        // A type picked, then a shorter type list, then a pick.
        fun cat(id: Long) = Category(id, "c$id", "c$id", 0, false)
        val types = ProductTypeAdapter { _, _ -> }
        types.setData(listOf(cat(1), cat(2), cat(3)))
        // Index 2 exists only in the old three-item list; after setData with one item, selecting 0
        // must still mark item 0.
        types.selectItem(2)
        types.setData(listOf(cat(4)))
        types.selectItem(0)
        assertTrue(types.getItem(0).isSelected)
        // A chip shown selected, then a shorter list with none, then a tap.
        val chips = SingleSelFilterCatAdapter {}
        // One holder is reused across both data sets, as a recycled row would be.
        val chip = chips.onCreateViewHolder(parent, 0)
        chips.setData(listOf(FilterCategoryParameter(1, "a", null), FilterCategoryParameter(2, "b", null, true)))
        // Binds the selected chip b at position 1, then rebinds the same holder to c, which is not
        // selected.
        chips.onBindViewHolder(chip, 1)
        chips.setData(listOf(FilterCategoryParameter(3, "c", null)))
        chips.onBindViewHolder(chip, 0)
        // Tapping the rebound chip must select item 0 of the new list.
        click(chip.itemView)
        assertTrue(chips.getItem(0).isSelected)
        // A product row rebound to a product without a type.
        val shown = ((sectionRow(0, 0).parent as RecyclerView).adapter as ProductAdapter).getItem(0)
        val products = ProductAdapter(true, { _, _ -> }, { _, _ -> }, { _, _ -> })
        products.setData(listOf(shown, shown.copy(type = null)))
        val row = products.onCreateViewHolder(parent, 0)
        products.onBindViewHolder(row, 0)
        products.onBindViewHolder(row, 1)
        // Rebinding the same holder to a product with a null type must leave the type text empty.
        assertEquals("", row.itemView.findViewById<TextView>(R.id.type_text).text.toString())
    }

    @Test
    fun filterChecksTypeAndPriceSearchesAndBackReopensIt() {
        home()
        click(activity.findViewById(R.id.filter_ic))
        var sheet = filterSheet()
        // Searching with no type picked is refused with a dialog.
        click(sheet.findViewById(R.id.search_btn))
        waitFor("no type error") { dialogMessage() == "Выберите тип алкоголя" }

        click(sheet.findViewById(R.id.close_btn))
        // The "Вино" card opens the sheet with that type picked.
        click(list(R.id.rcv_home_cats).row(1).findViewById(R.id.ibtn_cat))
        sheet = filterSheet()
        waitFor("wine levels") { sheet.findViewById<RecyclerView>(R.id.product_type_categories_list).adapter?.itemCount == 1 }
        price(sheet, R.id.et_from).setText("9000")
        price(sheet, R.id.et_to).setText("5000")
        click(sheet.findViewById(R.id.search_btn))
        // A "from" price above the "to" price is refused.
        waitFor("price error") { dialogMessage() == "Неверный диапазон цены" }

        // A blank price clears its field; one too long for an Int is taken, not a crash.
        price(sheet, R.id.et_from).setText(" ")
        price(sheet, R.id.et_to).setText("99999999999")
        // The blank " " is cleared from its field.
        assertEquals("", price(sheet, R.id.et_from).text.toString())
        price(sheet, R.id.et_from).setText("5000")
        price(sheet, R.id.et_to).setText("9000")
        // Country (countries[j]) and colour (params[i][id] / [values][j]) chips.
        val filters = sheet.findViewById<RecyclerView>(R.id.title_filter_cats_list)
        // Rows are found by their titles and chip texts, so the order of the filter groups does
        // not matter.
        click(filters.row(R.id.title, "Страна").findViewById<RecyclerView>(R.id.filter_list).row(R.id.filter_text, "Франция"))
        click(filters.row(R.id.title, "Цвет").findViewById<RecyclerView>(R.id.filter_list).row(R.id.filter_text, "Красное"))
        click(sheet.findViewById(R.id.search_btn))
        // Wine from France, red, 5000 to 9000 gives exactly one product.
        waitFor("results") { activity.topFragment() is SearchResultFragment && count(R.id.result_list) == 1 }
        assertEquals("Вино Шато де ла Рив", list(R.id.result_list).row(0).findViewById<TextView>(R.id.product_name).text)

        // Back from the results reopens the filter sheet over Home with the prices kept.
        activity.onBackPressed()
        sheet = filterSheet()
        waitFor("home again") { activity.topFragment() is HomeFragment }
        assertEquals("5000", price(sheet, R.id.et_from).text.toString())
        assertEquals("9000", price(sheet, R.id.et_to).text.toString())
        // A level picked on the reopened sheet loads its own filters (one colour) and keeps the
        // chosen country and colour.
        click(sheet.findViewById<RecyclerView>(R.id.product_type_categories_list).row(0)
            .findViewById<RecyclerView>(R.id.filter_list).row(R.id.filter_text, "Красное"))
        // The chips of the filter group titled [title], read from the title adapter's current
        // list; null when there is no such group.
        fun chips(title: String) = (sheet.findViewById<RecyclerView>(R.id.title_filter_cats_list).adapter as FilterCatTitleAdapter)
            .getList().firstOrNull { it.rus_name == title }?.params
        waitFor("red wine filters") { chips("Цвет")?.map { it.name } == listOf("Красное") }
        // The single colour chip and the France chip are both still selected after the level's
        // filters load.
        assertTrue(chips("Цвет")!!.single().isSelected && chips("Страна")!!.single { it.name == "Франция" }.isSelected)

        online(activity)
        click(sheet.findViewById(R.id.btn_restore))
        // Restore empties both price fields.
        waitFor("restored") { price(sheet, R.id.et_from).text.isEmpty() && price(sheet, R.id.et_to).text.isEmpty() }
    }

    @Test
    fun rowFavouriteAndBasketChangeTheServerAndTheRow() {
        loginCustomer()
        home()
        // Hits section, first row: product 1.
        click(sectionRow(0, 0).findViewById(R.id.favourite_indicator))
        waitFor("favourite on the server") { favourites() == listOf(1) }
        click(sectionRow(0, 0).findViewById(R.id.basket_controller_btn))
        addTwoFromSheet(R.id.counter_view)
        // The counter's 2 reached the server basket for product 1.
        assertEquals(2, basketCount(1))
        waitFor("row in basket") { basketText(sectionRow(0, 0)) == "В корзине" }

        // The same on the results page of the wine section: products 9 and 10.
        click(list(R.id.sections_list).row(2).findViewById(R.id.link_text))
        waitFor("results") { activity.topFragment() is SearchResultFragment && count(R.id.result_list) > 1 }
        click(list(R.id.result_list).row(1).findViewById(R.id.favourite_indicator))
        // Favourites accumulate: product 1 from Home, then product 10 from the results.
        waitFor("favourite on the server") { favourites() == listOf(1, 10) }
        click(list(R.id.result_list).row(0).findViewById(R.id.basket_controller_btn))
        addTwoFromSheet(R.id.counter_view)
        // Product 9 is result row 0, added with a count of 2 as on Home.
        assertEquals(2, basketCount(9))
        waitFor("result row in basket") { basketText(list(R.id.result_list).row(0)) == "В корзине" }
    }

    @Test
    fun rowActionsWithoutTokenOpenLogin() {
        home()
        // Without a token the heart opens the login screen for a result.
        click(sectionRow(0, 0).findViewById(R.id.favourite_indicator))
        assertTrue(loginStarted())
        // The basket button does the same.
        click(sectionRow(0, 0).findViewById(R.id.basket_controller_btn))
        assertTrue(loginStarted())

        // On the results page the request goes through Home, and the page closes.
        click(list(R.id.sections_list).row(2).findViewById(R.id.link_text))
        waitFor("results") { activity.topFragment() is SearchResultFragment && count(R.id.result_list) > 0 }
        click(list(R.id.result_list).row(0).findViewById(R.id.basket_controller_btn))
        assertTrue(loginStarted())
        // The results page closes back to Home after asking for login.
        waitFor("results closed") { activity.topFragment() is HomeFragment }
    }

    @Test
    fun detailShowsTheProductAndChangesFavouriteAndBasket() {
        loginCustomer()
        home()
        // Strong drinks section, second row: product 2, 10% off 52 000.
        click(sectionRow(1, 1))
        // The detail first shows 3 characteristics.
        waitFor("detail") { activity.topFragment() is ProductDetailFragment && count(R.id.desc_list) == 3 }
        val texts = screenTexts(activity)
        // Russian digit grouping: a no-break space.
        assertTrue(texts.toString(), texts.containsAll(listOf("Виски Туманный Остров 18 лет", "46\u00A0800 ₸", "52\u00A0000 ₸", "-10%")))
        // Tapping the description toggles between all 7 characteristics and the collapsed 3.
        click(activity.findViewById(R.id.desc_text))
        waitFor("all characteristics") { count(R.id.desc_list) == 7 }
        click(activity.findViewById(R.id.desc_text))
        waitFor("collapsed") { count(R.id.desc_list) == 3 }

        click(activity.findViewById(R.id.favourite_indicator))
        waitFor("favourite on the server") { favourites() == listOf(2) }
        click(activity.findViewById(R.id.basket_controller_btn))
        addTwoFromSheet(R.id.counter_view)
        assertEquals(2, basketCount(2))
        // The detail's own basket button also switches to "В корзине".
        assertEquals("В корзине", activity.findViewById<TextView>(R.id.basket_controller_btn).text.toString())

        activity.onBackPressed()
        // Back on Home, the row of the same product shows the basket change made on the detail.
        waitFor("home row updated") { activity.topFragment() is HomeFragment && basketText(sectionRow(1, 1)) == "В корзине" }
    }

    @Test
    fun ratingCreatesAReviewAndReloadsTheDetail() {
        loginCustomer()
        home()
        click(sectionRow(0, 0))
        waitFor("detail") { activity.topFragment() is ProductDetailFragment }
        val estimate = activity.findViewById<TextView>(R.id.tv_estimate_product)
        // The rating link is shown only while this customer has not rated the product.
        waitFor("estimate link") { estimate.visibility == View.VISIBLE }
        fun rate(stars: Float) {
            (estimate.text as Spanned).getSpans(0, estimate.text.length, ClickableSpan::class.java).single().onClick(estimate)
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<SvgRatingBar>(R.id.srb_star).rating = stars
            // Sends the rating from the dialog with the chosen number of stars.
            click(dialog.findViewById(R.id.tv_send))
        }
        // No stars: the server's refusal shows as its text.
        rate(0f)
        // Zero stars is refused by the server, whose message is shown as it is.
        waitFor("refused") { dialogMessage() == "Оценка должна быть от 1 до 5" }
        rate(2f)
        waitFor("thanks") { dialogMessage() == "Спасибо за оценку" }
        // The detail reloads a second later: rated now, so the link goes.
        waitFor("reloaded") {
            // Each attempt advances the main looper by 200 ms, so the delayed reload can run while
            // the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            estimate.visibility == View.GONE
        }
        val detail = post("product/get_by_id", form("product_id" to "1"), token)
        // isRated is 1 once this customer has rated; the star value checked next works out as the
        // mean (5 + 4 + 5 + 2) / 4 = 4.0.
        assertEquals(1, detail["isRated"].asInt)
        // Seeded stars 5, 4, 5 and this 2.
        assertEquals(4.0f, detail["star"].asFloat)
    }
}
