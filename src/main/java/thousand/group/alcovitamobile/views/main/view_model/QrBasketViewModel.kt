/*
 * Keeps a basket of products that arrive one at a time through the global receiver's
 * "ON_ITEM_SELECTED" broadcast, and drives the basket screen through LiveData. Each received
 * product is appended to productList and the whole list is posted again. Plus, minus and delete
 * change that list in place and post only the affected position. Ordering first turns the list and
 * user into multipart request parts, then calls repository.createOfflineBasket. Several methods
 * write into the same paramsBundle and post it through different LiveData, so any observer gets
 * every key set so far.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Completable

import java.text.DecimalFormat
import java.util.ArrayList

import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.extensions.formPhoneNumberFormat
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.AppSchedulers
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.User
import thousand.group.alcovitamobile.views.main.repository.qr_basket.QrBasketRepository

/**
 * The action list passed to the base class holds the same "ON_ITEM_SELECTED" string that the
 * receiver callback in onStart matches on.
 */
class QrBasketViewModel(
    override val context: Context, val repository: QrBasketRepository, override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver, override var args: Bundle?
) : BaseViewModel(
    context, resourceManager, globalReceiver, args, mutableListOf("ON_ITEM_SELECTED")
) {

    /**
     * Every connectivity change re-checks the order button, since its state depends on both the
     * list and isInternetActive().
     */
    override fun internetSuccess() {
        setFormBtnEnabled()
    }

    override fun internetError() {
        setFormBtnEnabled()
    }

    /**
     * Keys for entries in paramsBundle; each group is filled by a different method before the
     * bundle is posted.
     */
    companion object {
        const val BASKET_TOTAL_COUNT = "BASKET_TOTAL_COUNT"
        const val BASKET_TOTAL_PRICE = "BASKET_TOTAL_PRICE"
        const val BASKET_DELIVERY_PRICE = "BASKET_DELIVERY_PRICE"
        const val BASKET_DELIVERY_TOTAL_PRICE = "BASKET_DELIVERY_TOTAL_PRICE"

        const val FORM_BTN_ENABLE = "FORM_BTN_ENABLE"
        const val FORM_BTN_ALPHA = "FORM_BTN_ALPHA"

        const val NAME = "NAME"
        const val PHONE = "PHONE"
        const val MEMBER_TYPE_TEXT = "MEMBER_TYPE_TEXT"
        const val MEMBER_TYPE_BACK = "MEMBER_TYPE_BACK"
    }

    val lvSetAdapter = MutableLiveData<Boolean>()
    val lvSetDecor = MutableLiveData<Boolean>()
    val lvSetSwipeState = MutableLiveData<Boolean>()
    val ldSetFormBtnEnabled = MutableLiveData<Bundle>()
    val ldEmptyList = MutableLiveData<Boolean>()
    val ldSetTotalCount = MutableLiveData<Bundle>()
    val ldSetUserParams = MutableLiveData<Bundle>()
    val lvSetList = SingleLiveEvent<List<Product>>()
    val lvOnFormOrderBtnClicked = SingleLiveEvent<Unit>()
    val ldDeleteItem = SingleLiveEvent<Int>()
    val ldUpdateItem = SingleLiveEvent<Pair<Int, Product>>()
    val ldSearch = SingleLiveEvent<String>()

    /**
     * Groups thousands with commas, which are then replaced by spaces, e.g. 1234567 becomes
     * "1,234,567" and then "1 234 567".
     */
    private val formatter = DecimalFormat("#,###")

    private val productList = ArrayList<Product>()

    private var deliveryPrice = 0
    /**
     * Formatted once, when the view model is built, from the value deliveryPrice holds at that
     * moment, which is 0.
     */
    private val deliveryPriceFormatted = formatter.format(deliveryPrice).replace(",", " ")
    private var user: User? = null
    /**
     * Reused for every order attempt and filled by createBasketRequestParams just before the
     * repository call.
     */
    private val params = mutableMapOf<String, RequestBody>()
    private val appSchedulers = AppSchedulers()

    /**
     * When true, the next search action posts a query. After a query is posted it becomes false,
     * so the following press only sets it back to true and starts no search.
     */
    private var blockSearchEditText = true

    override fun parseBundle(args: Bundle?) {
        args?.let {
            // If args is null, user stays null: setUserParams then posts nothing and the order is
            // sent with a user_id built from null.
            user = it.getParcelable("BUNDLE_MODEL")
            Log.i(vmTag, "Args -> user: $user")
        }
    }

    /**
     * The receiver callback is registered first, then user fields, the adapter flag and the
     * current list are posted, in that order.
     */
    override fun onStart() {
        setGlobalReceiverCallback {
            when (it.action) {
                "ON_ITEM_SELECTED" -> {
                    // A missing extra is ignored. The same product received twice becomes two
                    // separate entries, with nothing merged.
                    val productItem = it.getParcelableExtra<Product>("ON_ITEM_SELECTED")
                    productItem?.let {
                        addProductToList(it)
                    }
                }
            }
        }
        setUserParams()
        lvSetAdapter.postValue(true)
        setList()
    }

    override fun onResumed() {

    }

    override fun onFinish() {}

    fun onSearchActionBtnClicked(chars: CharSequence) {
        // The keyboard is closed on every press, even when the text is blank.
        closeKeyboard()

        if (blockSearchEditText) {
            if (chars.toString().trim().isNotEmpty()) {
                ldSearch.postValue(chars.toString().trim())
                blockSearchEditText = false
            } else {
                showMessageError(R.string.error_empty_string)
            }
        } else {
            blockSearchEditText = true
        }
    }

    fun onFormOrderBtnClicked() {
        // Progress is shown on subscribe and hidden after either outcome. On success, a timer with
        // a single 1000 ms tick posts lvOnFormOrderBtnClicked once the success message has been
        // shown. Errors are turned into a text message by ResErrorHelper.
        connect(createBasketRequestParams()
            .andThen(repository.createOfflineBasket(params))
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe({
                showMessageSuccess(R.string.success_payment_is_successfull)
                object : CountDownTimer(1000, 1000) {
                    override fun onFinish() {
                        lvOnFormOrderBtnClicked.postValue(Unit)
                    }
                    override fun onTick(millisUntilFinished: Long) {}
                }.start()
            }) {
                it.printStackTrace()
                showMessageError(
                    ResErrorHelper.showThrowableMessageStr(
                        resourceManager, vmTag, it
                    )
                )
            })
    }

    fun onDeleteItemClicked(pos: Int, model: Product) {
        // pos must be a valid index into productList, otherwise removeAt throws. The empty flag
        // and button state are refreshed because this may remove the last item.
        productList.removeAt(pos)
        ldDeleteItem.postValue(pos)
        ldEmptyList.postValue(productList.isEmpty())
        setFormBtnEnabled()
    }

    fun onPlusBtnClicked(pos: Int, model: Product) {
        // The count is changed on the passed model and that object is stored back at pos. No
        // totals are recomputed in this method.
        model.count++
        productList[pos] = model
        ldUpdateItem.postValue(Pair(pos, model))
    }

    fun onMinusBtnClicked(pos: Int, model: Product) {
        // The count is decremented without any lower bound in this method, so a count of 1 becomes
        // 0.
        model.count--
        productList[pos] = model
        ldUpdateItem.postValue(Pair(pos, model))
    }

    /**
     * count uses the number of entries, not the sum of their counts. Price adds price times count
     * for each entry, e.g. 1500 x 2 plus 300 x 1 gives 3300, shown as "3 300". The total adds
     * deliveryPrice, which is 0 in this code.
     */
    fun setTotalCount(list: List<Product>) {
        val count = String.format(
            resourceManager.getString(R.string.format_products_size), list.size
        )

        var price = 0
        list.forEach {
            price += it.price * it.count
        }

        val totalPrice = deliveryPrice + price

        val priceFormatted = formatter.format(price).replace(",", " ")
        val totalPriceFormatted = formatter.format(totalPrice).replace(",", " ")

        paramsBundle.putString(BASKET_TOTAL_COUNT, count)
        paramsBundle.putString(
            BASKET_TOTAL_PRICE, String.format(
                resourceManager.getString(R.string.format_price_sum), priceFormatted
            )
        )
        paramsBundle
            .putString(
                BASKET_DELIVERY_PRICE, String.format(
                    resourceManager.getString(R.string.format_price_sum), deliveryPriceFormatted
                )
            )
        paramsBundle.putString(
            BASKET_DELIVERY_TOTAL_PRICE, String.format(
                resourceManager.getString(R.string.format_price_sum), totalPriceFormatted
            )
        )

        ldSetTotalCount.postValue(paramsBundle)
    }

    private fun setList() {
        // Posts the productList instance itself, so later in-place changes affect the same object
        // the view received.
        lvSetList.postValue(productList)
        lvSetDecor.postValue(true)
        ldEmptyList.postValue(productList.isEmpty())
        setFormBtnEnabled()
    }

    private fun addProductToList(item: Product) {
        productList.add(item)
        setList()
    }

    private fun setFormBtnEnabled() {
        // The button is enabled at full opacity only with at least one product and an active
        // connection. In any other case it is disabled at half opacity.
        if (!productList.isNullOrEmpty() && isInternetActive()) {
            paramsBundle.putFloat(FORM_BTN_ALPHA, 1.0f)
            paramsBundle.putBoolean(FORM_BTN_ENABLE, true)
        } else {
            paramsBundle.putFloat(FORM_BTN_ALPHA, 0.5f)
            paramsBundle.putBoolean(FORM_BTN_ENABLE, false)
        }
        ldSetFormBtnEnabled.postValue(paramsBundle)
    }

    private fun createBasketRequestParams(): Completable {
        // For each product at index i, the keys come from the two format strings filled with i,
        // e.g. index 0 and 1 give separate id and count keys for each item. Any exception while
        // building the parts reaches the subscriber through onError. The work runs on the io
        // scheduler and results are delivered on the ui scheduler.
        return Completable.create {
            try {
                val countKeyFormat = resourceManager.getString(R.string.format_qr_basket_count)
                val idKeyFormat = resourceManager.getString(R.string.format_qr_basket_id)
                // Entries of an earlier, failed attempt are dropped, so removed products are not sent.
                params.clear()
                productList.forEachIndexed { index, element ->
                    params[String.format(idKeyFormat, index)] =
                        RequestBodyHelper.getRequestBodyText(element.id)
                    params[String.format(countKeyFormat, index)] =
                        RequestBodyHelper.getRequestBodyText(element.count)
                }
                params["user_id"] = RequestBodyHelper.getRequestBodyText(user?.id)
                if (!it.isDisposed) it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }.subscribeOn(appSchedulers.io()).observeOn(appSchedulers.ui())
    }

    private fun setUserParams() {
        user?.let {
            // If phone is null, only the country code is shown.
            val phone = "${it.phone_country_code}${it.phone?.formPhoneNumberFormat().orEmpty()}"
            var type = 0
            var typeTextId = 0

            // Statuses 1 to 3 map to bronze, silver and gold. Any other status leaves both
            // resource ids at 0.
            when (it.status_id) {
                1 -> {
                    type = R.drawable.ic_bronze
                    typeTextId = R.string.label_bronze_member
                }

                2 -> {
                    type = R.drawable.ic_silver
                    typeTextId = R.string.label_silver_member
                }

                3 -> {
                    type = R.drawable.ic_gold
                    typeTextId = R.string.label_gold_member
                }
            }

            paramsBundle.putString(NAME, it.name)
            paramsBundle.putString(PHONE, phone)
            paramsBundle.putInt(MEMBER_TYPE_TEXT, typeTextId)
            paramsBundle.putInt(MEMBER_TYPE_BACK, type)

            ldSetUserParams.postValue(paramsBundle)
        }
    }
}
