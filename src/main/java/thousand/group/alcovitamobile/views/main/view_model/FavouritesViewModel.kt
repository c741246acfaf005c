/*
 * Backs the favourites screen by loading the user's favourite products and reporting results and
 * screen states to the view through observable fields. Each server call has the same shape: it
 * shows a progress indicator on subscribe and hides it in doFinally. It posts data on HTTP 200 or
 * an error message otherwise, then passes the Disposable to connect. Actions that need a login go
 * through onTokenExist, which sends "SHOULD_AUTH" to the global receiver when no token is stored.
 * Adding to the basket takes two steps: prepareAndShowBottomSheetAddBasket records the chosen row,
 * and addItemToBasket later sends the chosen count for it.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import java.net.HttpURLConnection
import java.text.DecimalFormat

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.repository.favourites.FavouritesRepository

/**
 * "RESET_PRODUCT_ITEM" is the only intent action passed to BaseViewModel, and it matches the
 * single case the receiver callback in onStart handles.
 */
class FavouritesViewModel(
    override val context: Context,
    val repository: FavouritesRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(
    context = context,
    resourceManager = resourceManager,
    globalReceiver = globalReceiver,
    args = args,
    intentActionsList = mutableListOf("RESET_PRODUCT_ITEM")
) {
    val lvSetAdapter = MutableLiveData<Boolean>()
    val lvSetDecor = MutableLiveData<Boolean>()
    val lvSetEmptyList = MutableLiveData<Boolean>()
    val lvSetSwipeRefreshState = MutableLiveData<Boolean>()
    /**
     * The fields above are Boolean MutableLiveData screen flags. The fields from here down are
     * SingleLiveEvent, used for commands such as opening pages and updating single rows.
     */
    val lvSetList = SingleLiveEvent<List<Product>>()
    val lvOpenDetailFragment = SingleLiveEvent<Bundle>()
    val lvDeleteItem = SingleLiveEvent<Int>()
    val ldOnSuccessBasket = SingleLiveEvent<Pair<Int, Product>>()
    val ldShowBottomSheetAddBasket = SingleLiveEvent<Bundle>()
    val ldResetSectionListItem = SingleLiveEvent<Pair<Int, Product>>()
    val ldOpenBasketPage = SingleLiveEvent<Unit>()

    /**
     * Groups thousands with commas and drops decimals, so 12500 formats as "12,500";
     * prepareAndShowBottomSheetAddBasket then swaps the commas for spaces to give "12 500".
     */
    private val formatter = DecimalFormat("#,###")
    /**
     * Stays false until the first HTTP 200 with a non-null list. After that, loadList shows the
     * swipe-refresh spinner instead of the full progress bar.
     */
    private var isStartedLoad = false
    /**
     * Set together with selectedModel only by prepareAndShowBottomSheetAddBasket. While either is
     * null, addItemToBasket does nothing.
     */
    private var selectedPos: Int? = null
    private var selectedModel: Product? = null
    private var loadListAgain = false

    override fun onStart() {
        // The callback is registered before the first load, so a reset broadcast arriving later
        // triggers loadList again.
        setGlobalReceiverCallback {
            when(it.action) {
                "RESET_PRODUCT_ITEM" -> {
                    val dataB: Bundle? = it.getParcelableExtra("RESET_PRODUCT_ITEM")
                    if (dataB != null) {
                        parseResetProductItemData(dataB)
                    }
                }
            }
        }

        // The adapter flag is true only when the repository reports a stored token.
        lvSetAdapter.postValue(repository.tokenIsNotEmpty())
        loadList()
    }

    override fun onResumed() {
        // The flag is cleared after the refresh starts, so one resume causes at most one reload.
        if (loadListAgain) {
            onSwipeRefresh()
            loadListAgain = false
        }
    }

    fun onItemDetailClicked(pos: Int, model: Product) {
        val productId = RequestBodyHelper.getRequestBodyText(model.id)
        val disposable = repository.getProductDetail(productId)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                {
                    if (it.code() == HttpURLConnection.HTTP_OK) {
                        // The shared paramsBundle is cleared first so keys left by the
                        // bottom-sheet path, such as "NAME" or "IMAGE", are not sent to the detail
                        // page.
                        paramsBundle.clear()
                        // The detail page gets both the freshly fetched product and the list
                        // model, plus the row position.
                        paramsBundle.putParcelable("BUNDLE_MODEL", it.body())
                        paramsBundle.putParcelable("BUNDLE_MODEL_SIMPLE", model)
                        paramsBundle.putInt("BUNDLE_INT", pos)
                        paramsBundle.putInt("BUNDLE_INT_1", -1)
                        paramsBundle.putBoolean("BOOLEAN", false)
                        lvOpenDetailFragment.postValue(paramsBundle)
                    } else showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                }, {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    fun onSwipeRefresh() {
        loadList()
    }

    /**
     * Removes the product from favourites on the server. On HTTP 200 with a non-null body, it
     * posts only the position so the view can drop that row without a reload.
     */
    fun onFavouriteClicked(pos: Int, model: Product) = onTokenExist {
        val productId = RequestBodyHelper.getRequestBodyText(model.id)
        val disposable = repository.deleteFavourite(productId)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                {
                    if (it.code() == HttpURLConnection.HTTP_OK) {
                        if (it.body() != null) {
                            lvDeleteItem.postValue(pos)
                        }
                    } else showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                }, {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    fun onItemBasketClicked(pos: Int, model: Product)  = onTokenExist {
        // A nonzero inBasket opens the basket page instead of offering to add the product again.
        if (model.inBasket != 0) {
            ldOpenBasketPage.postValue(Unit)
        } else prepareAndShowBottomSheetAddBasket(pos, model)
    }

    fun addItemToBasket(count: Int) {
        if (selectedPos == null || selectedModel == null) return
        // The earlier null check covers these non-null assertions, since both fields are only ever
        // assigned non-null values.
        val productId = RequestBodyHelper.getRequestBodyText(selectedModel!!.id)
        val quantity = RequestBodyHelper.getRequestBodyText(count)
        val disposable = repository.addOrPlusBasket(productId, quantity)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                {
                    if (it.code() == HttpURLConnection.HTTP_OK) {
                        if (it.body() != null) {
                            // The stored model is marked as in the basket before being posted with
                            // its position, so the view can redraw that single row.
                            selectedModel!!.inBasket = 1
                            ldOnSuccessBasket.postValue(Pair(selectedPos!!, selectedModel!!))
                        }
                    } else showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                }, {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    private fun loadList() {
        val disposable = repository.getFavouritesList()
            .doOnSubscribe {
                if (isStartedLoad) lvSetSwipeRefreshState.postValue(true)
                else showProgressBar(true)
            }
            .doFinally {
                // Both indicators are cleared on every finish, whichever one was shown.
                showProgressBar(false)
                lvSetSwipeRefreshState.postValue(false)
            }
            .subscribe(
                {
                    if (it.code() == HttpURLConnection.HTTP_OK) {
                        // An HTTP 200 with a null body posts nothing and leaves isStartedLoad
                        // unchanged.
                        it.body()?.let { list ->
                            lvSetList.postValue(list)
                            lvSetDecor.postValue(true)
                            isStartedLoad = true
                        }
                    } else {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                        // Non-200 responses and thrown errors both post the empty-list flag after
                        // showing the message.
                        lvSetEmptyList.postValue(true)
                    }
                }, {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                    lvSetEmptyList.postValue(true)
                }
            )
        connect(disposable)
    }

    private inline fun onTokenExist(action: () -> Unit) {
        // Runs the action only when a token exists. Otherwise it broadcasts "SHOULD_AUTH" with no
        // data so another component can start sign-in.
        if (repository.tokenIsNotEmpty()) action()
        else sendMessageReceiver("SHOULD_AUTH", null, null)
    }

    private fun prepareAndShowBottomSheetAddBasket(pos: Int, model: Product) {
        // These fields are remembered because addItemToBasket runs later, after the user picks a
        // count in the bottom sheet.
        selectedPos = pos
        selectedModel = model

        val actualPrice = formatter.format(model.price).replace(",", " ")
        // The spaced number is inserted into the localized price format string.
        val actualPriceText = String.format(context.getString(R.string.format_price_sum), actualPrice)
        paramsBundle.putString("IMAGE", "https://shop.example/${model.image}")
        paramsBundle.putString("NAME", model.name)
        paramsBundle.putString("ACTUAL_PRICE", actualPriceText)
        paramsBundle.putInt("BUNDLE_INT", 1)
        ldShowBottomSheetAddBasket.postValue(paramsBundle)
    }

    private fun deleteProductFromBasket(pos: Int, model: Product) {
        val productId = RequestBodyHelper.getRequestBodyText(model.id)
        val disposable = repository.deleteBasketItem(productId)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                {
                    model.inBasket = 0
                    ldOnSuccessBasket.postValue(Pair(pos, model))
                }, {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    // The remaining values are read but unused; any valid item just reloads the list.
    private fun parseResetProductItemData(bundle: Bundle) {
        // A bundle without a product model is ignored, so no reload happens.
        val model = bundle.getParcelable<Product>("BUNDLE_MODEL_SIMPLE")
        if (model != null) {
            val pos = bundle.getInt("BUNDLE_INT")
            val newCount = bundle.getInt("BUNDLE_INT_1")
            val isFav = bundle.getBoolean("BOOLEAN", false)
            loadList()
        }
    }

    /**
     * These base-class hooks are left empty; the screen reads no start arguments and does not
     * react to connectivity changes or finish.
     */
    override fun parseBundle(args: Bundle?) {}

    override fun internetError() {}

    override fun internetSuccess() {}

    override fun onFinish() {}
}
