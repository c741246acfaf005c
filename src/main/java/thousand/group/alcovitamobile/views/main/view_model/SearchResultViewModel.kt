/*
 * Drives a product search results list. It turns a filter passed in the arguments into multipart
 * request fields, loads results page by page through a Paginator, and exposes rows, progress,
 * empty state and navigation to the view as LiveData and SingleLiveEvent fields. The paginator
 * calls loadPage with each page number; loadPage writes that number into the shared filter map and
 * asks the repository for products, and the paginator's view controller then posts the rows or the
 * errors. Row clicks open product detail, toggle favourites or start adding to the basket, and
 * actions that need an account first pass through onTokenExist. Adding to the basket takes two
 * steps: the bottom sheet is prepared and the row is remembered, then addItemToBasket sends the
 * chosen count. A broadcast with the RESET_PRODUCT_ITEM action carries an updated product back and
 * replaces the matching row.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import java.text.DecimalFormat

import kotlin.Pair
import kotlin.Unit

import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.extentions.toMutableMap
import thousand.group.alcovitamobile.global.helpers.Paginator
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.SearchFilterParams
import thousand.group.alcovitamobile.views.main.repository.search_result.SearchResultRepository

/**
 * Built with the app context, the search repository, resources, the global receiver and the
 * argument bundle. The list handed to BaseViewModel names RESET_PRODUCT_ITEM, which is the only
 * action that onStart's receiver callback handles.
 */
class SearchResultViewModel(
    override val context: Context,
    val repository: SearchResultRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(
    context,
    resourceManager,
    globalReceiver,
    args,
    mutableListOf("RESET_PRODUCT_ITEM")
) {

    //Проверка на показывание уведомления когда пользователя нет
    //Состояние чтоб показать что пускать к или нет
    val setAdapterLV = MutableLiveData<Boolean>()

    //Обновление декораций списка
    val setDecorL = MutableLiveData<Unit>()

    //Событие при под сет ничего не выбрано
    val showNothingTextLV = MutableLiveData<Boolean>()

    // Список данных
    val setListLV = SingleLiveEvent<List<Product>>()

    //Показываем иркну загрузки в нижней часте захватывающий нижний список
    val showBottomProgressLV = SingleLiveEvent<Boolean>()

    //Переход в детальную страницу продуктов
    val openDetailFragmentL = SingleLiveEvent<Bundle>()

    //Избранные продукты и удаление
    val lvSetModelFavouriteParams = SingleLiveEvent<Pair<Int, Product>>()


    // Обработчики
    //Отображение продукта итема в списке при удачном добавлении в карзину или удастном удаления с карзины или его прошлщого состояния
    val ldOnSuccessBasket = SingleLiveEvent<Pair<Int, Product>>()

    // Обработчики
    //Открываем диалог добавление продукта в карзину
    val ldShowBottomSheetAddBasket = SingleLiveEvent<Bundle>()

    //Обновляем модель в списке
    val ldResetPaginationListItem = SingleLiveEvent<Pair<Int, Product>>()

    //Закрываем страницу
    val ldClosePage = SingleLiveEvent<Unit>()

    //Переход в карзину
    val ldOpenBasketPage = SingleLiveEvent<Unit>()

    private val params: MutableMap<String, RequestBody> = mutableMapOf()

    //MAIN params filter
    private var searchFilterParams = mutableMapOf<String, RequestBody>()

    //Паджинаци
    private val paginator = Paginator(
        { page: Int ->
            loadPage(page)
        },
        object : Paginator.ViewController<Product> {

            override fun showEmptyProgress(show: Boolean) {
            }

            // An error while no rows are shown goes through startOnError. It shows a message only
            // when the throwable is non-null, and it always hides the bottom spinner.
            override fun showEmptyError(show: Boolean, error: Throwable?) {
                startOnError(error)
            }

            override fun showEmptyView(show: Boolean) {
                // The paginator's empty-state flag goes straight to the "nothing found" text with
                // no further checks.
                showNothingTextLV.postValue(show)
            }

            // Posts the list the paginator hands over as one value, then a decoration refresh so
            // the list's decorations are rebuilt for the new rows.
            override fun showData(show: Boolean, data: List<Product>) {
                Log.i(vmTag, data.toString())
                setListLV.postValue(data)
                setDecorL.postValue(Unit)
            }

            override fun showErrorMessage(error: Throwable) {
                // Errors on later pages take the same path as the empty-state error, so the bottom
                // spinner is forced off when a next page fails.
                startOnError(error)
            }

            override fun showRefreshProgress(show: Boolean) {
            }

            override fun showPageProgress(show: Boolean) {
                // Drives the spinner under the list while a further page loads. onFinish and
                // startOnError also switch it off.
                Log.i(vmTag, "showBottomProgressLV -> show: $show")
                showBottomProgressLV.postValue(show)
            }
        }
    )

    /**
     * Set by prepareAndShowBottomSheetAddBasket and read by addItemToBasket once the user picks a
     * count. Both this and selectedPos must be non-null for the add request to be sent.
     */
    private var selectedModel: Product? = null
    private var selectedPos: Int? = null
    private var searchText: String? = null
    private var searchParams: SearchFilterParams? = null

    // Форматирование цены
    private val formatter = DecimalFormat("#,###")

    override fun onStart() {
        // The callback is registered before start runs. An intent that has no Bundle under
        // RESET_PRODUCT_ITEM is ignored.
        setGlobalReceiverCallback { intent ->
            when (intent.action) {
                "RESET_PRODUCT_ITEM" -> {
                    intent.getParcelableExtra<Bundle>("RESET_PRODUCT_ITEM")?.let {
                        parseResetProductItemData(it)
                    }
                }
            }
        }
        start()
    }

    override fun parseBundle(args: Bundle?) {
        // Only a non-null bundle holding a BUNDLE_MODEL serializable changes the filter; otherwise
        // the previous map stays in use. The value is turned into request bodies by the project's
        // toMutableMap extension.
        args?.let {
            val filterParams =
                args.getSerializable("BUNDLE_MODEL")
            filterParams?.let {
                // This replaces the whole filter map, which drops any "page" entry until
                // loadPage writes it again.
                searchFilterParams = it.toMutableMap()
            }
        }
    }

    override fun onFinish() {
        // Hides the bottom spinner when the screen finishes, so it cannot stay visible after an
        // interrupted page load.
        showBottomProgressLV.postValue(false)
    }

    //Клики
    fun onBackPressClicked() {
        // Sends the OPEN_FILTER_PAGE action through the receiver first and only then posts the
        // close event.
        sendMessageReceiver("OPEN_FILTER_PAGE", null, null)
        ldClosePage.postValue(Unit)
    }

    fun start() {
        // Tells the view whether a token is stored, then starts the list.
        setAdapterLV.postValue(repository.tokenIsNotEmpty())
        loadStart()
    }

    fun loadStart() {
        params.clear()
        // Restarts loading through the paginator. Every page it fetches uses whatever
        // searchFilterParams holds at that moment.
        paginator.refresh()
    }

    fun loadNextPage() {
        // Called by the view for the next page. The paginator picks the number it passes to
        // loadPage.
        paginator.loadNewPage()
    }

    fun onItemDetailClicked(pos: Int, model: Product) {
        // Loads the full product before opening the detail page. A non-200 reply shows the server
        // error and opens nothing, and a thrown error is printed and then shown.
        val productId = RequestBodyHelper.getRequestBodyText(model.id)
        connect(
            repository.getProductDetail(productId)
                .doOnSubscribe {
                    showProgressBar(true)
                }
                .doFinally {
                    // doFinally runs after success, error or disposal, so the progress bar is
                    // hidden on every outcome.
                    showProgressBar(false)
                }.subscribe(
                    {
                        if (it.code() != 200) {
                            showMessageError(
                                ResErrorHelper.showErrorMessageString(
                                    vmTag, it
                                )
                            )
                        } else {
                            // paramsBundle is cleared first so keys from an earlier use do not
                            // travel with the detail data. BUNDLE_MODEL_SIMPLE, BUNDLE_INT,
                            // BUNDLE_INT_1 and BOOLEAN are the same keys parseResetProductItemData
                            // reads.
                            paramsBundle.clear()
                            paramsBundle.putParcelable("BUNDLE_MODEL", it.body())
                            paramsBundle.putParcelable("BUNDLE_MODEL_SIMPLE", model)
                            paramsBundle.putInt("BUNDLE_INT", pos)
                            paramsBundle.putInt("BUNDLE_INT_1", -1)
                            paramsBundle.putBoolean("BOOLEAN", true)
                            openDetailFragmentL.postValue(paramsBundle)
                        }
                    },
                    {
                        it.printStackTrace()
                        showMessageError(
                            ResErrorHelper.showThrowableMessageStr(
                                resourceManager, vmTag, it
                            )
                        )
                    }
                )
        )
    }

    fun onItemFavouriteClicked(pos: Int, model: Product) {
        // Requires a token. A product whose isFavorite is 1 is removed from favourites, while 0 or
        // any other value adds it. In both cases the product returned by the server replaces the
        // row at pos; the local model is not flipped.
        onTokenExist {
            val productId = RequestBodyHelper.getRequestBodyText(model.id)
            if (model.isFavorite == 1)
                deleteFavourite(productId) {
                    lvSetModelFavouriteParams.postValue(
                        Pair(
                            pos, it
                        )
                    )
                    setDecorL.postValue(Unit)
                }
            else createFavourite(productId) {
                lvSetModelFavouriteParams.postValue(Pair(pos, it))
                setDecorL.postValue(Unit)
            }
        }
    }

    fun onItemBasketClicked(pos: Int, model: Product) {
        // Requires a token. An inBasket value of 0 opens the add-to-basket sheet; any other value,
        // for example 1 after a successful add, opens the basket page instead.
        onTokenExist {
            if (model.inBasket == 0) {
                prepareAndShowBottomSheetAddBasket(pos, model)
            } else {
                ldOpenBasketPage.postValue(Unit)
            }
        }
    }

    fun addItemToBasket(count: Int) {
        // This is the second step after prepareAndShowBottomSheetAddBasket, and nothing is sent
        // without a stored position and model. The selection is not cleared afterwards, so a later
        // call sends the same product again.
        if (null != selectedPos && null != selectedModel) {
            val partId = RequestBodyHelper.getRequestBodyText(selectedModel!!.id)
            val countItems = RequestBodyHelper.getRequestBodyText(count)
            connect(
                repository.addOrPlusBasket(partId, countItems)
                    .doOnSubscribe { showProgressBar(true) }
                    .doFinally { showProgressBar(false) }
                    .subscribe(
                        { response ->
                            when {
                                // A non-200 reply shows the server error and leaves the model
                                // untouched. A 200 reply with an empty body matches no branch and
                                // does nothing.
                                response.code() != 200 -> {
                                    showMessageError(
                                        ResErrorHelper.showErrorMessageString(
                                            vmTag, response
                                        )
                                    )
                                }
                                response.body() != null -> {
                                    // The stored model is changed in place and posted with its
                                    // position. After this, the next basket click on that row
                                    // opens the basket page.
                                    selectedModel!!.inBasket = 1
                                    ldOnSuccessBasket.postValue(
                                        Pair(
                                            selectedPos!!, selectedModel!!
                                        )
                                    )
                                    setDecorL.postValue(Unit)
                                }
                            }
                        }, {
                            showMessageError(
                                ResErrorHelper.showThrowableMessageStr(
                                    resourceManager, vmTag, it
                                )
                            )
                        }
                    )
            )
        }
    }

    private fun deleteProductFromBasket(pos: Int, model: Product) {
        connect(
            repository.deleteBasketItem(RequestBodyHelper.getRequestBodyText(model.id))
                .doOnSubscribe { showProgressBar(true) }
                .doFinally {
                    showProgressBar(false)
                }
                .subscribe(
                    {
                        model.inBasket = 0
                        ldOnSuccessBasket.postValue(Pair(pos, model))
                    },
                    {
                        showMessageError(
                            ResErrorHelper.showThrowableMessageStr(
                            resourceManager, vmTag, it
                        ))
                    }
                )
        )
    }

    private fun prepareAndShowBottomSheetAddBasket(pos: Int, model: Product) {
        // Stores the row for addItemToBasket, then fills paramsBundle for the sheet with the image
        // path under a fixed base address, the name and the formatted price.
        selectedPos = pos
        selectedModel = model
        val currentPrice =
            formatter.format(model.price).replace(",", " ")
        val formatPrice = context.getString(R.string.format_price_sum)
        val newPrice = String.format(formatPrice, currentPrice)

        paramsBundle.putString("IMAGE", "https://images.example/" + model.image)
        paramsBundle.putString("NAME", model.name)
        paramsBundle.putString("ACTUAL_PRICE", newPrice)
        paramsBundle.putInt("BUNDLE_INT", 1)
        ldShowBottomSheetAddBasket.postValue(paramsBundle)
    }

    override fun internetError() {

    }

    override fun internetSuccess() {
    }

    override fun onResumed() {
    }

    /**********************************************************************************************
     *                                Load Data for RecyclerView///                               *
     **********************************************************************************************/

    // load page from the paginator
    private fun loadPage(page: Int): Single<List<Product>> {
        // The page number overwrites the "page" entry in the shared filter map, so every other
        // filter field is sent unchanged with each page. For example, the request for page 3
        // differs from the one for page 2 only in that entry.
        searchFilterParams["page"] = RequestBodyHelper.getRequestBodyText(page)
        return repository.filterProducts(searchFilterParams)
    }

    /**********************************************************************************************
     *                                Parse Data for searching                                    *
     **********************************************************************************************/

    private fun parseFilterCategories(filterCats: List<FilterCategory>): MutableMap<String, RequestBody> {
        val map = mutableMapOf<String, RequestBody>()

        filterCats.forEachIndexed { ind, cat ->

            when {
                cat.isSelected -> {
                    when (cat.name) {
                        "country_id" -> {
                            cat.params.forEachIndexed { c_ind, param ->
                                if (param.isSelected) {
                                    val filterKey =
                                        String.format(
                                            resourceManager.getString(R.string.format_filter_countries),
                                            c_ind
                                        )
                                    map[filterKey] = RequestBodyHelper.getRequestBodyText(param.id)
                                }
                            }
                        }
                        else -> {
                            val filterKey =
                                String.format(
                                    resourceManager.getString(R.string.format_filter_params), ind
                                )
                            map[filterKey] = RequestBodyHelper.getRequestBodyText(cat.id)

                            cat.params.forEachIndexed { inx, params ->
                                if (params.isSelected) {
                                    val filterKeyIndex =
                                        String.format(
                                            resourceManager.getString(R.string.format_filter_params_selects),
                                            ind, inx
                                        )
                                    map[filterKeyIndex] =
                                        RequestBodyHelper.getRequestBodyText(params.name)
                                }
                            }
                        }
                    }
                }
            }
        }

        return map
    }

    /**********************************************************************************************
     *                                Requests to Server                                          *
     **********************************************************************************************/
    private inline fun onTokenExist(tokenChecker: () -> Unit) {
        try {
            // Being inline, the try covers only what the block runs right away; failures of
            // requests it starts arrive later in their own subscribe error handlers. Without a
            // token, SHOULD_AUTH_HOME is broadcast and this page closes, and the block is not run.
            Log.i(vmTag, "onTokenExist -> token is not empty ${repository.tokenIsNotEmpty()}")

            if (repository.tokenIsNotEmpty()) {
                tokenChecker.invoke()
            } else {
                sendMessageReceiver("SHOULD_AUTH_HOME", null, null)
                ldClosePage.postValue(Unit)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(vmTag, "Error: ${e.localizedMessage}")
        }
    }

    private fun createFavourite(partId: RequestBody, onSuccess: (Product) -> Unit) {
        // Only a 200 reply with a body reaches onSuccess. A 200 reply without a body is dropped
        // silently, and other codes and thrown errors become an error message.
        connect(
            repository.createFavourite(partId)
                .doOnSubscribe { showProgressBar(true) }
                .doFinally { showProgressBar(false) }
                .subscribe(
                    { response ->
                        when {
                            response.code() != 200 -> {
                                showMessageError(
                                    ResErrorHelper.showErrorMessageString(
                                        vmTag, response
                                    )
                                )
                            }
                            response.body() != null -> {
                                response.body()?.let {
                                    onSuccess.invoke(it)
                                }
                            }
                        }
                    },
                    {
                        showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                    }
                )
        )
    }

    private fun deleteFavourite(partId: RequestBody, onSuccess: (Product) -> Unit) {
        // Handles replies the same way createFavourite does, but for the delete request.
        connect(
            repository.deleteFavourite(partId)
                .doOnSubscribe { showProgressBar(true) }
                .doFinally { showProgressBar(false) }
                .subscribe(
                    { response ->
                        when {
                            response.code() != 200 -> {
                                showMessageError(
                                    ResErrorHelper.showErrorMessageString(
                                        vmTag, response
                                    )
                                )
                            }
                            response.body() != null -> {
                                response.body()?.let {
                                    onSuccess.invoke(it)
                                }
                            }
                        }
                    },
                    {
                        showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                    }
                )
        )
    }

    /**********************************************************************************************
     *                                Errors                                                    *
     **********************************************************************************************/

    private fun startOnError(error: Throwable?) {
        // A null error, which the empty-state callback can pass, skips the message but still hides
        // the bottom spinner.
        error?.let {
            showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
        }
        showBottomProgressLV.postValue(false)
    }

    private fun parseResetProductItemData(bundle: Bundle) {
        // Reads the product and position from the same keys onItemDetailClicked writes. A missing
        // BUNDLE_INT reads as 0, which leaves the id check as the only guard on which row changes.
        val product = bundle.getParcelable<Product>("BUNDLE_MODEL_SIMPLE")
        product?.let { model ->
            val pos = bundle.getInt("BUNDLE_INT")
            val childPos = bundle.getInt("BUNDLE_INT_1")
            val isPaginationItem = bundle.getBoolean("BOOLEAN", false)
            // Only a row of the paginator's data that holds the same product is reset, so a
            // position from another screen or from a page no longer kept changes nothing.
            if (paginator.getCurrentData().getOrNull(pos)?.id == model.id) {
                // Writing into the paginator's data keeps its copy in step with the row the view
                // redraws from ldResetPaginationListItem.
                paginator.getCurrentData()[pos] = model
                ldResetPaginationListItem.postValue(Pair(pos, model))
            }
        }
    }
}
