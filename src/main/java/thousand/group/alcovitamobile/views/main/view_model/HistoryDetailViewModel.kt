/*
 * Drives the screen for one past order: parseBundle stores a title and a HistoryOrder from the
 * arguments, and onStart pushes the title, the adapter signal, the product list and formatted
 * delivery details to the view through LiveData. Every later step reads what parseBundle stored,
 * so with no arguments onStart posts only the adapter signal. The repeat-order action sends the
 * order id to the repository. On success it broadcasts LOAD_LIST_AGAIN, which makes
 * HistoryOrderViewModel reload its list, and then signals the view to open the basket.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.MutableLiveData

import java.text.DecimalFormat

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.HistoryOrder
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.repository.history_detail.HistoryDetailRepository

class HistoryDetailViewModel(
    override val context: Context,
    val repository: HistoryDetailRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?,
) : BaseViewModel(context,resourceManager,globalReceiver, args) {

    val ldSetProductTitle = MutableLiveData<String>()
    val ldSetAdapter = MutableLiveData<Unit>()
    val ldSetDecor = MutableLiveData<Unit>()
    val ldSetDelParams = MutableLiveData<Bundle>()

    val ldSetList = SingleLiveEvent<List<Product>>()

    val ldClosePage = SingleLiveEvent<Unit>()
    val ldOpenBasketFragment = SingleLiveEvent<Unit>()

    /**
     * Groups thousands with no decimal part. Where the grouping separator is a comma, 12500
     * becomes "12,500", and setDeliveryDetails then turns that into "12 500".
     */
    private val formatter = DecimalFormat("#,###")
    private var order: HistoryOrder? = null
    private var title: String? = null

    override fun parseBundle(args: Bundle?) {
        args?.let {
            // A bundle without this key gives an empty string, which is not null, so onStart still
            // posts it as the title.
            title = it.getString("BUNDLE_STRING","")
            // This reads the same key that HistoryOrderViewModel.onItemDetailClicked writes the
            // tapped order under.
            order = args.getParcelable("BUNDLE_MODEL")
            Log.i(vmTag,"title: $title")
            Log.i(vmTag,"order: $order")
        }
    }

    override fun onStart() {
        title?.let {
            ldSetProductTitle.postValue(it)
        }
        ldSetAdapter.postValue(Unit)
        setList()
        setDeliveryDetails()
    }

    override fun onResumed() {

    }

    override fun onFinish() {

    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    fun onRepeatOrderBtnClicked() {
        order?.let {
            // Only the order id is sent, wrapped as a plain-text request body. Progress is shown
            // on subscribe and hidden after the call ends, whether it succeeds or fails.
            val responseCall = repository.repeatHistoryOrder(RequestBodyHelper.getRequestBodyText(it.id))
                .doOnSubscribe { showProgressBar(true) }
                .doAfterTerminate { showProgressBar(false) }
                .subscribe({
                    showMessageSuccess(R.string.success_order_is_recreated)
                    // HistoryOrderViewModel reacts to this action by calling onSwipe, so the
                    // history list reloads with the recreated order.
                    sendMessageReceiver("LOAD_LIST_AGAIN",null,null)
                    // Open the basket after a one-second delay
                    object : CountDownTimer(1000,1000) {
                        // Only the finish of the single one-second countdown matters, so the tick
                        // callback does nothing.
                        override fun onTick(millisUntilFinished: Long) { }
                        override fun onFinish() { ldOpenBasketFragment.postValue(Unit) }
                    }.start()
                },{throwable ->  showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager,vmTag,throwable))})
            connect(responseCall)
        }
    }


    private fun setList() {
        // If the order is missing or has no product list, neither the list nor the item decoration
        // is posted.
        order?.products?.let { products ->
            ldSetList.postValue(products)
            ldSetDecor.postValue(Unit)
        }
    }

    private fun setDeliveryDetails() {
        order?.let { order->
            val del = String.format(resourceManager.getString(R.string.format_delivery),order.address)

            // A missing delivery price is shown as 0. For example, 1500 formats to "1,500" and
            // then to "1 500" before it is put into the price template.
            val priceStr = formatter.format(order.delivery_price ?: 0).replace(",", " ")
            val deliveryPrice = String.format(resourceManager.getString(R.string.format_stroke_discount), priceStr)

            // The total is added only when both prices are present, so otherwise the bundle gets
            // no HISTORY_TOTAL_PRICE entry from this call.
            if (order.total_price != null && order.delivery_price != null) {
                val totalPriceStr = formatter.format(order.total_price?.toLong()).replace(",", " ")
                val totalPrice = String.format(resourceManager.getString(R.string.format_stroke_discount), totalPriceStr)
                paramsBundle.putString("HISTORY_TOTAL_PRICE",totalPrice)
            }
            paramsBundle.putString("HISTORY_DEL_ADDRESS",del)
            paramsBundle.putString("HISTORY_DEL_PRICE",deliveryPrice)
            // The address and delivery price are always posted together with whatever total was
            // set, all in the one shared paramsBundle.
            ldSetDelParams.postValue(paramsBundle)
        }
    }

}
