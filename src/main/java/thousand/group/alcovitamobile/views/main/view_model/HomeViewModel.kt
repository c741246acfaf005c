/*
 * Backs a home screen that has two modes: a home view of category tiles, popular product sections
 * and banner detail, and a paged product search by name or by filter. HomeRepository returns Rx
 * Singles, and their results reach the view only through LiveData and SingleLiveEvent posts. The
 * homePageIsOpened flag is read when a favourite, basket or item-reset result arrives, and it
 * decides whether that result goes to the section events (a Triple of pos, childPos and product)
 * or to the search events (a Pair). searchParams is one shared map: createSearchParams fills it,
 * then repository.filterProducts reads it, so it must be cleared or filled before each request.
 * The four broadcast actions given to the base class are handled in the receiver callback that
 * onStart installs.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.ExecHelper
import thousand.group.alcovitamobile.global.helpers.Paginator
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper.getRequestBodyText
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.SearchFilterParams
import thousand.group.alcovitamobile.models.global.Section
import thousand.group.alcovitamobile.models.global.Slider
import thousand.group.alcovitamobile.views.main.repository.home_r.HomeRepository

/**
 * Passes the base class the same four action names that the when block in onStart handles, so
 * every registered action has a branch there.
 */
class HomeViewModel(
    override val context: Context, val repository: HomeRepository,
    override val resourceManager: ResourceManager, override val globalReceiver: GlobalReceiver,
    args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args,
    mutableListOf("PARSE_FILTER_PARAMS", "RESET_PRODUCT_ITEM", "OPEN_FILTER_PAGE", "SHOULD_AUTH_HOME")) {

    /**
     * Overrides the base property with the constructor bundle; parseBundle reads webViewId from a
     * bundle of this kind.
     */
    override var args: Bundle? = args

    val showSwipeLV = MutableLiveData<Boolean>()
    val setSectionAdapterL = MutableLiveData<Boolean>()
    val setSectionDecorationL = MutableLiveData<Boolean>()
    val setFilterVisibleL = MutableLiveData<Boolean>()
    val ldSetLogoVisibility = MutableLiveData<Boolean>()
    val ldSetCancelTextVisibility = MutableLiveData<Boolean>()
    /**
     * After each post the first value equals homePageIsOpened and the second is its negation: home
     * gives (true, false) and search gives (false, true).
     */
    val ldSetLayoutsVisibilityState = MutableLiveData<Pair<Boolean, Boolean>>()
    val ldSetSearchAdapter = MutableLiveData<Boolean>()
    val showNothingTextLV = MutableLiveData<Boolean>()
    val ldSetSearchDecor = MutableLiveData<Unit>()
    val ldSetHomeCatsAdapter = MutableLiveData<Unit>()
    val ldSetHomeCatsDecoration = MutableLiveData<Unit>()

    val openFilterFragmentL = SingleLiveEvent<SearchFilterParams>()
    val openFilterFragmentLWithoutData = SingleLiveEvent<Unit>()
    val setSectionsItemsListL = SingleLiveEvent<List<Section>>()
    val openDetailFragmentL = SingleLiveEvent<Bundle>()
    val openSearchFragment = SingleLiveEvent<SearchFilterParams>()
    /**
     * A section row is located by a parent position plus a child position, while the search list
     * events below use a single position.
     */
    val lvSetModelFavouriteParams = SingleLiveEvent<Triple<Int, Int, Product>>()
    val lvSetSearchModelFavouriteParams = SingleLiveEvent<Pair<Int, Product>>()
    val ldOnSuccessBasket = SingleLiveEvent<Triple<Int, Int, Product>>()
    val ldOnSearchSuccessBasket = SingleLiveEvent<Pair<Int, Product>>()
    val ldShowBottomSheetAddBasket = SingleLiveEvent<Bundle>()
    val ldOpenBannerDetail = SingleLiveEvent<String>()
    val ldClearSearchData = SingleLiveEvent<Unit>()
    val ldSetSearchText = SingleLiveEvent<String>()
    val ldSetSearchList = SingleLiveEvent<List<Product>>()
    val ldShowSearchBottomProgress = SingleLiveEvent<Boolean>()
    val ldShowSearchBottomFragment = SingleLiveEvent<Map<String, RequestBody>>()
    val ldResetPaginationListItem = SingleLiveEvent<Pair<Int, Product>>()
    val ldResetSectionListItem = SingleLiveEvent<Triple<Int, Int, Product>>()
    val ldOpenBasketPage = SingleLiveEvent<Unit>()
    val ldClearSearchEditTextFocus = SingleLiveEvent<Unit>()
    val ldSetHomeCatsList = SingleLiveEvent<List<Category>>()
    val ldOpenFilterHomeCat = SingleLiveEvent<Pair<Int, Category>>()

    private val bannersList = mutableListOf<String>()
    private val popularList = mutableListOf<Product>()
    /**
     * Cleared and refilled on each popular load, and this list instance itself is posted to
     * setSectionsItemsListL.
     */
    private val sectionList = mutableListOf<Section>()
    private val homeCatList = mutableListOf<Category>()

    private val params = mutableMapOf<String, RequestBody>()
    /**
     * Shared by createSearchParams, which fills it, by loadSearchResult, which sends it, and by
     * loadFilterProducts, which posts it to the view after a non-empty result.
     */
    private val searchParams = mutableMapOf<String, RequestBody>()

    /**
     * Stays null until the first non-blank search and is set to an empty string by
     * onCancelTextClicked; createSearchParams adds the "name" key only when it is non-null.
     */
    private var searchText: String? = null
    /**
     * selectedPos, selectedChildPos and selectedModel are set together by
     * prepareAndShowBottomSheetAddBasket and read by addItemToBasket; nothing resets them
     * afterwards.
     */
    private var selectedPos: Int? = null
    private var selectedChildPos: Int? = null
    private var selectedModel: Product? = null

    /**
     * Becomes true once the paginator shows data for the current search, and is reset on each new
     * search and on cancel; while it is false, startOnError also shows the nothing-found text.
     */
    private var startLoad: Boolean = false
    private var loadListAgain: Boolean = false
    /**
     * True in home mode; false only after onSearchActionBtnClicked receives non-blank text, and
     * set back to true by onStart and onCancelTextClicked.
     */
    private var homePageIsOpened = true
    /**
     * Groups thousands, so 1234567 becomes "1,234,567"; prepareAndShowBottomSheetAddBasket then
     * swaps the commas for spaces to get "1 234 567".
     */
    private val formatter = DecimalFormat("#,###")
    /**
     * Zero means there is no banner to open, and loadBannerDetailHtmlCode returns early on zero.
     */
    private var webViewId: Long = 0

    /**
     * Holds the last filter that arrived through PARSE_FILTER_PARAMS; while it is null,
     * OPEN_FILTER_PAGE posts nothing.
     */
    private var currentSearchFilterParams: SearchFilterParams? = null

    /**
     * Each page request calls loadSearchResult with only a page number, so paged results are
     * always name searches; filter searches go through loadFilterProducts instead. The controller
     * below turns paginator states into LiveData posts.
     */
    private val paginator = Paginator<Product>(
        { page -> loadSearchResult(page) },
        object : Paginator.ViewController<Product> {
            override fun showEmptyProgress(show: Boolean) {}

            // Empty-list errors and page errors both go through startOnError, which also clears
            // the progress indicators.
            override fun showEmptyError(show: Boolean, error: Throwable?) {
                startOnError(error)
            }

            override fun showEmptyView(show: Boolean) {
                showNothingTextLV.postValue(show)
            }

            // Receives the whole accumulated list, not only the new page, and marks the search as
            // loaded so later errors do not show the nothing-found text.
            override fun showData(show: Boolean, data: List<Product>) {
                Log.i(vmTag, data.toString())
                ldSetSearchList.postValue(data)
                ldSetSearchDecor.postValue(Unit)
                showSwipeLV.postValue(false)
                startLoad = true
            }

            override fun showRefreshProgress(show: Boolean) {}

            override fun showErrorMessage(error: Throwable) {
                startOnError(error)
            }

            override fun showPageProgress(show: Boolean) {
                Log.i(vmTag, "showBottomProgressLV -> show: $show")
                ldShowSearchBottomProgress.postValue(show)
            }
        }
    )

    /**
     * The id defaults to 0 when the key is missing, and 0 is the value that disables the banner
     * load.
     */
    override fun parseBundle(args: Bundle?) {
        args?.apply {
            webViewId = getLong("BUNDLE_INT", 0)
        }
    }

    /**
     * Installs the receiver callback first, then posts the adapter setups, switches to home mode
     * and starts the category, popular-section and banner loads, which run independently of each
     * other.
     */
    override fun onStart() {
        setGlobalReceiverCallback { intent: Intent ->
            when (intent.action) {
                "PARSE_FILTER_PARAMS" -> {
                    val filterParams = intent.getParcelableExtra<SearchFilterParams>("PARSE_FILTER_PARAMS")
                    if (filterParams != null) {
                        // Stored before the load starts, so a later OPEN_FILTER_PAGE reopens the
                        // filter with these values even if the load fails.
                        currentSearchFilterParams = filterParams
                        loadFilterProducts(filterParams)
                    }
                }
                "OPEN_FILTER_PAGE" -> {
                    val data = currentSearchFilterParams
                    if (data != null) {
                        openFilterFragmentL.postValue(data)
                    }
                }
                "RESET_PRODUCT_ITEM" -> {
                    val bundle = intent.getParcelableExtra<Bundle>("RESET_PRODUCT_ITEM")
                    if (bundle != null) {
                        Log.i(vmTag, " get Action -> ${intent.action}")
                        parseResetProductItemData(bundle)
                    }
                }
                "SHOULD_AUTH_HOME" -> {
                    // Forwarded as a plain SHOULD_AUTH message with no extras, the same message
                    // onTokenExist sends when no token is present.
                    sendMessageReceiver("SHOULD_AUTH", null, null)
                }
            }
        }
        ldSetHomeCatsAdapter.postValue(Unit)
        // Both adapters receive whether a token is present rather than a fixed flag.
        setSectionAdapterL.postValue(repository.tokenIsNotEmpty())
        ldSetSearchAdapter.postValue(repository.tokenIsNotEmpty())
        homePageIsOpened = true
        // Each start returns the screen to home mode, even if a search was showing before.
        ldSetLayoutsVisibilityState.postValue(Pair(true, !homePageIsOpened))
        setHomeCatsList()
        setPopularParams()
        // webViewId is not reset after use, so this request is repeated on every onStart while the
        // bundle id is non-zero.
        loadBannerDetailHtmlCode(webViewId)
    }

    override fun onResumed() {}

    override fun internetError() {}

    override fun internetSuccess() {}

    override fun onFinish() {}

    fun onFilterBtnClicked() {
        closeKeyboard()
        openFilterFragmentLWithoutData.postValue(Unit)
    }

    /**
     * Input is trimmed first, so "  wine " searches for "wine", and blank input behaves like a
     * cancel. The mode switch happens before loadStart so that results and error handling see
     * search mode.
     */
    fun onSearchActionBtnClicked(chars: CharSequence) {
        val search = chars.toString().trim()
        if (search.isNotEmpty()) {
            closeKeyboard()
            searchText = search
            homePageIsOpened = false
            startLoad = false
            ldSetLayoutsVisibilityState.postValue(Pair(false, !homePageIsOpened))
            loadStart()
        } else {
            onCancelTextClicked()
        }
    }

    /**
     * The filter button shows only for empty text in home mode, and the cancel text shows whenever
     * there is text or search mode is active; for example, search mode with an empty field gives
     * filter hidden and cancel shown.
     */
    fun onSearchTextChanged(text: String) {
        setFilterVisibleL.postValue(text.isEmpty() && homePageIsOpened)
        ldSetCancelTextVisibility.postValue(text.isNotEmpty() || !homePageIsOpened)
    }

    fun onSectionItemDetailClicked(pos: Int, childPos: Int = -1, model: Product) {
        onItemDetailClicked(pos, childPos, model, false)
    }

    fun onSearchItemDetailClicked(pos: Int, model: Product) {
        // childPos keeps its default of -1, and the pagination flag lets parseResetProductItemData
        // later update the paginator list instead of a section.
        onItemDetailClicked(pos, model = model, isPaginationItem = true)
    }

    /**
     * Sections are reloaded in both modes but the paginator only in search mode; the swipe
     * indicator is cleared straight away rather than when the loads finish.
     */
    fun onSwipeRefresh() {
        setPopularParams()
        if (!homePageIsOpened) {
            paginator.refresh()
        }
        showSwipeLV.postValue(false)
    }

    /**
     * Toggles the favourite state: isFavorite equal to 1 deletes it, and null or any other value
     * creates it. homePageIsOpened is read when the response arrives, so a mode change in between
     * sends the result to the other list.
     */
    fun onItemFavouriteClicked(pos: Int, childPos: Int = -1, model: Product) {
        try {
            onTokenExist{
                val productId = getRequestBodyText(model.id)
                if (model.isFavorite != null && model.isFavorite == 1) {
                    deleteFavourite(productId) { product: Product ->
                        if (homePageIsOpened) {
                            lvSetModelFavouriteParams.postValue(Triple(pos, childPos, product))
                            setSectionDecorationL.postValue(true)
                        } else {
                            lvSetSearchModelFavouriteParams.postValue(Pair(pos, product))
                            ldSetSearchDecor.postValue(Unit)
                        }
                    }
                } else {
                    createFavourite(productId) { product: Product ->
                        if (homePageIsOpened) {
                            lvSetModelFavouriteParams.postValue(Triple(pos, childPos, product))
                            setSectionDecorationL.postValue(true)
                        } else {
                            lvSetSearchModelFavouriteParams.postValue(Pair(pos, product))
                            ldSetSearchDecor.postValue(Unit)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A product with inBasket equal to 0 opens the quantity sheet, and any other value opens the
     * basket page; both paths first require a token.
     */
    fun onItemBasketClicked(pos: Int, childPos: Int = -1, model: Product) {
        onTokenExist {
            if (model.inBasket == 0) {
                prepareAndShowBottomSheetAddBasket(pos, childPos, model)
            } else{
                ldOpenBasketPage.postValue(Unit)
            }
        }
    }

    /**
     * Depends on an earlier prepareAndShowBottomSheetAddBasket call for its target. A non-200 code
     * shows the server error, and a 200 reply with a null body changes nothing. On success the
     * stored model is updated in place before it is posted to the list that matches the current
     * mode.
     */
    fun addItemToBasket(count: Int) {
        if (selectedPos != null && selectedChildPos != null && selectedModel != null) {
            val productId = getRequestBodyText(selectedModel!!.id)
            val quantity = getRequestBodyText(count)
            val disposable = repository.addOrPlusBasket(productId, quantity)
                .doOnSubscribe { showProgressBar(true) }
                .doAfterTerminate { showProgressBar(false) }
                .subscribe({ responseBasket ->
                    if (responseBasket.code() != 200) {
                        showMessageError(
                            ResErrorHelper.showErrorMessageString(
                                vmTag,
                                responseBasket
                            )
                        )
                    } else {
                        if (responseBasket.body() != null) {
                            selectedModel!!.inBasket = 1
                            if (homePageIsOpened) {
                                ldOnSuccessBasket.postValue(
                                    Triple(
                                        selectedPos!!,
                                        selectedChildPos!!,
                                        selectedModel!!
                                    )
                                )
                                setSectionDecorationL.postValue(true)
                            } else {
                                ldOnSearchSuccessBasket.postValue(Pair(selectedPos!!, selectedModel!!))
                                ldSetSearchDecor.postValue(Unit)
                            }
                        }
                    }
                }, { error ->
                    showMessageError(
                        ResErrorHelper.showThrowableMessageStr(
                            resourceManager,
                            vmTag,
                            error
                        )
                    )
                })
            connect(disposable)
        }
    }

    fun openSection(model: Section) {
        // Sections without cat_id are ignored; the rest start a filter search that carries only
        // the category.
        model.cat_id?.let { catId ->
            val data = SearchFilterParams(catID = catId)
            loadFilterProducts(data)
        }
    }

    fun onBannerItemClicked(model: Slider) {
        loadBannerDetailHtmlCode(model.web_view_id)
    }

    /**
     * Reads the "response" member of the JSON reply as a string and posts it to the view.
     */
    fun loadBannerDetailHtmlCode(webViewId: Long) {
        if (webViewId == 0L) return
        val idBody = getRequestBodyText(webViewId)
        val disposable = repository.getBannerDetailHtml(idBody)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ response ->
                val data = response["response"].asString
                ldOpenBannerDetail.postValue(data)
            }, { error ->
                showMessageError(
                    ResErrorHelper.showThrowableMessageStr(
                        resourceManager,
                        vmTag,
                        error
                    )
                )
            })
        connect(disposable)
    }

    fun onSearchFocused(searchFocusState: Boolean) {
        ldSetLogoVisibility.postValue(!searchFocusState)
    }

    /**
     * ldClearSearchData is checked before homePageIsOpened is set to true, so it is posted only
     * when cancel is pressed in home mode. Calling onSearchTextChanged("") afterwards leaves the
     * filter button visible and the cancel text hidden.
     */
    fun onCancelTextClicked() {
        ldSetSearchText.postValue("")
        searchText = ""
        if (homePageIsOpened) {
            ldClearSearchData.postValue(Unit)
        }
        homePageIsOpened = true
        startLoad = false
        ldSetLayoutsVisibilityState.postValue(Pair(true, !homePageIsOpened))
        onSearchTextChanged("")
        ldClearSearchEditTextFocus.postValue(Unit)
    }

    fun loadStart() {
        // Clears the map before the paginator starts again from the first page, so no filter keys
        // left from loadFilterProducts reach the name search.
        searchParams.clear()
        paginator.refresh()
    }

    fun loadNextPage() {
        paginator.loadNewPage()
    }

    fun onHomeCatItemSelected(position: Int, model: Category) {
        doIfInternetConnected {
            ldOpenFilterHomeCat.postValue(Pair(position, model))
        }
    }

    /**
     * The progress bar is shown only in home mode but hidden in both modes, and errors are
     * reported only in home mode, so background refreshes during a search stay silent.
     */
    private fun setPopularParams() {
        val disposable = repository.getPopularProducts()
            .doOnSubscribe { if (homePageIsOpened) showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ list ->
                ExecHelper().execute{
                    sectionList.clear()
                    sectionList.addAll(list)
                    setSectionsItemsListL.postValue(sectionList)
                    setSectionDecorationL.postValue(true)
                }
            }, {error ->
                error.printStackTrace()
                if (homePageIsOpened) {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
                }
            })
        connect(disposable)
    }

    /**
     * A non-200 code shows the server error; a 200 reply passes the product returned by the server
     * to onSuccess, and a null body calls nothing.
     */
    private fun createFavourite(partId: RequestBody, onSuccess: (product: Product)->Unit) {
        val disposable = repository.createFavourite(partId)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ response ->
                if (response.code() != 200) {
                    showMessageError(ResErrorHelper.showErrorMessageString(vmTag, response))
                } else {
                    response.body()?.apply {
                        onSuccess(this)
                    }
                }
            }, {error ->
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
            })
        connect(disposable)
    }

    /**
     * Same handling as createFavourite, using the delete request.
     */
    private fun deleteFavourite(partId: RequestBody, onSuccess: (product: Product)->Unit) {
        val disposable = repository.deleteFavourite(partId)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ response ->
                if (response.code() != 200) {
                    showMessageError(ResErrorHelper.showErrorMessageString(vmTag, response))
                } else {
                    response.body()?.apply {
                        onSuccess(this)
                    }
                }
            }, {error ->
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
            })
        connect(disposable)
    }

    /**
     * Runs the block only when the repository reports a non-empty token; otherwise it sends
     * SHOULD_AUTH and the block never runs.
     */
    private fun onTokenExist(tokenChecker: () -> Unit){
        Log.i(vmTag, "onTokenExist -> token is not empty " + repository.tokenIsNotEmpty())
        if (repository.tokenIsNotEmpty()) {
            tokenChecker()
        } else {
            sendMessageReceiver("SHOULD_AUTH", null, null)
        }
    }

    /**
     * Stores the selection for addItemToBasket, then formats the price: 12500 becomes "12,500",
     * then "12 500", and is then inserted into the format_price_sum resource. It writes into the
     * base paramsBundle, which onItemDetailClicked also fills.
     */
    private fun prepareAndShowBottomSheetAddBasket(pos: Int, childPos: Int, model: Product) {
        selectedPos = pos
        selectedChildPos = childPos
        selectedModel = model

        var actualPrice = formatter.format(model.price)
        actualPrice = actualPrice.replace(",", " ")
        actualPrice = String.format(context.getString(R.string.format_price_sum), actualPrice)

        paramsBundle.putString("IMAGE", "https://shop.example/${model.image}")
        paramsBundle.putString("NAME", model.name)
        paramsBundle.putString("ACTUAL_PRICE", actualPrice)
        paramsBundle.putInt("BUNDLE_INT", 1)

        ldShowBottomSheetAddBasket.postValue(paramsBundle)
    }

    private fun deleteProductFromBasket(pos: Int, childPos: Int, model: Product) {
        val productId = getRequestBodyText(model.id)
        val disposable = repository.deleteBasketItem(productId)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                model.inBasket = 0
                if (homePageIsOpened) {
                    ldOnSuccessBasket.postValue(Triple(pos, childPos, model))
                } else {
                    ldOnSearchSuccessBasket.postValue(Pair(pos, model))
                }
            }, { error ->
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
            })
        connect(disposable)
    }

    /**
     * flatMap delays the filterProducts call until createSearchParams has finished filling
     * searchParams, so the request always sends the completed map.
     */
    private fun loadSearchResult(page: Int? = null, searchFilterParams: SearchFilterParams? = null) : Single<List<Product>> {
        return createSearchParams(page, searchFilterParams).flatMap {
            repository.filterProducts(searchParams)
        }
    }

    /**
     * A null error skips the message but still clears the swipe and bottom progress; the
     * nothing-found text appears only before the current search has shown data.
     */
    private fun startOnError(error: Throwable?) {
        if (error != null) {
            showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
        }
        showSwipeLV.postValue(false)
        ldShowSearchBottomProgress.postValue(false)
        if (!startLoad) {
            showNothingTextLV.postValue(true)
        }
    }

    /**
     * Starts from an empty map and loads page 1 with the filter. The returned list is used only to
     * check whether it is empty: a non-empty result posts the parameter map itself, and an empty
     * one shows error_nothing_found.
     */
    private fun loadFilterProducts(searchFilterParams: SearchFilterParams) {
        searchParams.clear()
        val disposable = loadSearchResult(1, searchFilterParams)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ list ->
                if (list.isNotEmpty()) {
                    ldShowSearchBottomFragment.postValue(searchParams)
                } else showMessageError(R.string.error_nothing_found)
            }, { error ->
                error.printStackTrace()
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
            })
        connect(disposable)
    }

    /**
     * Fills the map inside Single.create on the io scheduler and delivers the result on the main
     * thread; the emitted Boolean only signals that the map is ready.
     */
    private fun createSearchParams(page: Int? = null, searchFilterParams: SearchFilterParams? = null): Single<Boolean> {
        // Adds to the shared searchParams map rather than building a fresh one. A filter search
        // starts from the clear() in loadFilterProducts; a name search (every paginator page)
        // clears it here, so its pages carry only "name" and "page".
        return Single.create<Boolean> {
            // Each filter field is added only when it is non-null; for example, minPrice 1000 with
            // catID 3 adds price_min and cat_id but no price_max.
            if (searchFilterParams != null) {
                if (searchFilterParams.filterCategoryList != null) {
                    val map = parseFilterCategories(searchFilterParams.filterCategoryList!!)
                    searchParams.putAll(map)
                }
                if (searchFilterParams.minPrice != null) {
                    searchParams["price_min"] = getRequestBodyText(searchFilterParams.minPrice!!)
                }
                if (searchFilterParams.maxPrice != null) {
                    searchParams["price_max"] = getRequestBodyText(searchFilterParams.maxPrice!!)
                }
                if (searchFilterParams.catID != null) {
                    searchParams["cat_id"] = getRequestBodyText(searchFilterParams.catID!!)
                }
            } else {
                searchParams.clear()
                if (searchText != null) {
                    searchParams["name"] = getRequestBodyText(searchText!!)
                }
            }
            // The page key is written in both branches, so a filter search and a name search each
            // carry it.
            searchParams["page"] = getRequestBodyText(page)
            // Emits success unless the subscriber has already disposed.
            if (!it.isDisposed) {
                it.onSuccess(true)
            } else it.onError(IllegalArgumentException())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only selected categories contribute. A category named "country_id" adds no id entry of its
     * own; its selected options are keyed by option index alone. The index i counts every
     * category, selected or not, so keys can skip numbers. For example, country_id at index 0 with
     * options 0 and 2 selected, plus category 1 with option 1 selected, gives two country keys,
     * one id key for 1 and one option key for (1, 1).
     */
    private fun parseFilterCategories(filterCats: List<FilterCategory>): MutableMap<String, RequestBody> {
        val map = mutableMapOf<String, RequestBody>()
        filterCats.forEachIndexed { i, cat ->
            if (cat.isSelected) {
                if (cat.name == "country_id") {
                    cat.params.forEachIndexed { paramIndex, countryParam ->
                        if (countryParam.isSelected) {
                            val key = String.format(
                                resourceManager.getString(R.string.format_filter_countries),
                                paramIndex
                            )
                            map[key] = getRequestBodyText(countryParam.name)
                        }
                    }
                } else {
                    val key = String.format(
                        resourceManager.getString(R.string.format_filter_params),
                        i
                    )
                    // Other categories send their id under index i, and each selected option under
                    // the pair (i, paramIndex).
                    map[key] = getRequestBodyText(cat.id)
                    cat.params.forEachIndexed { paramIndex, catParam ->
                        if (catParam.isSelected) {
                            val paramKey = String.format(
                                resourceManager.getString(R.string.format_filter_params_selects),
                                i,
                                paramIndex
                            )
                            map[paramKey] = getRequestBodyText(catParam.name)
                        }
                    }
                }
            }
        }
        return map
    }

    /**
     * Reads the same keys that onItemDetailClicked writes. A missing product makes the whole call
     * a no-op, and missing positions default to 0.
     */
    private fun parseResetProductItemData(bundle: Bundle) {
        bundle.apply {
            val product = getParcelable<Product>("BUNDLE_MODEL_SIMPLE")
            if (product != null) {
                val productPos = getInt("BUNDLE_INT")
                val productChildPos = getInt("BUNDLE_INT_1")
                val isPaginationItem = getBoolean("BOOLEAN", false)

                Log.i(vmTag, "parseResetProductItemData -> product: $product")
                Log.i(vmTag, "parseResetProductItemData -> productPos: $productPos")
                Log.i(vmTag, "parseResetProductItemData -> productChildPos: $productChildPos")
                Log.i(vmTag, "parseResetProductItemData -> isPaginationItem: $isPaginationItem")

                if (isPaginationItem) {
                    // Only a row of this paginator's data that holds the same product is replaced;
                    // a position from the results page or from an older list changes nothing.
                    if (paginator.getCurrentData().getOrNull(productPos)?.id == product.id) {
                        paginator.getCurrentData()[productPos] = product
                        ldResetPaginationListItem.postValue(Pair(productPos, product))
                    }
                } else ldResetSectionListItem.postValue(Triple(productPos, productChildPos, product))
            }
        }
    }

    /**
     * Loads the full product detail and then packs the detail, the tapped list model, both
     * positions and the pagination flag into a freshly cleared paramsBundle. These are the keys
     * that parseResetProductItemData reads from a RESET_PRODUCT_ITEM broadcast.
     */
    private fun onItemDetailClicked(pos: Int, childPos: Int = -1, model: Product, isPaginationItem: Boolean) {
        val productId = getRequestBodyText(model.id)
        val disposable = repository.getProductDetail(productId)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({ response ->
                if (response.code() != 200) {
                    showMessageError(ResErrorHelper.showErrorMessageString(vmTag, response))
                } else {
                    paramsBundle.clear()
                    paramsBundle.putParcelable("BUNDLE_MODEL", response.body())
                    paramsBundle.putParcelable("BUNDLE_MODEL_SIMPLE", model)
                    paramsBundle.putInt("BUNDLE_INT", pos)
                    paramsBundle.putInt("BUNDLE_INT_1", childPos)
                    paramsBundle.putBoolean("BOOLEAN", isPaginationItem)
                    openDetailFragmentL.postValue(paramsBundle)
                }
            }, {error ->
                error.printStackTrace()
                showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, error))
            })
        connect(disposable)
    }

    /**
     * Assigns each category a background by its name: "strong", "wine" and "beer" get their own
     * drawables, and any other name gets b_liker. This load shows no progress bar.
     */
    private fun setHomeCatsList() {
        val disposable = repository.getCategories().subscribe({
            for (model in it) {
                model.catBackground = when (model.name) {
                    "strong" -> {
                        R.drawable.b_strong
                    }
                    "wine" -> {
                        R.drawable.b_vine
                    }
                    "beer" -> {
                        R.drawable.b_bear
                    }
                    else -> {
                        R.drawable.b_liker
                    }
                }
            }
            ldSetHomeCatsList.postValue(it)
            ldSetHomeCatsDecoration.postValue(Unit)
        }, {error ->
            showMessageError(ResErrorHelper.showThrowableMessage(resourceManager, vmTag, error))
        })
        connect(disposable)
    }
}
