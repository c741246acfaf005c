/*
 * Drives a shopping basket screen. It loads the basket from the repository, keeps a local copy of
 * its products, and pushes the list, item changes, totals, the empty state and the order button
 * state to the view through LiveData and one-shot events. Each user action (open detail, delete,
 * plus, minus, place order) runs one repository call through connect, with a progress bar around
 * it and errors reported via ResErrorHelper. productList, basketFull and the shared paramsBundle
 * are written by several handlers, so keys set by one call are still present when another call
 * posts the bundle.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import java.text.DecimalFormat
import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.BasketFull
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.views.main.repository.basket.BasketRepository

/**
 * The action list given to BaseViewModel names the same "LOAD_LIST_AGAIN" action that the receiver
 * callback in onStart handles.
 */
class BasketViewModel(
    override val context: Context,
    val repository: BasketRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(context, resourceManager, globalReceiver, args, mutableListOf(
    "LOAD_LIST_AGAIN"
)) {


    // VARS
    private var isFirstlyLoaded = false
    /**
     * Set by the broadcast callback, then read and cleared in onResumed, so several broadcasts
     * while the screen is paused cause only one reload.
     */
    private var loadListAgain = false
    /**
     * Last successful basket response. setTotalCount does nothing until this is set, and it takes
     * delivery_price from it.
     */
    private var basketFull: BasketFull? = null

    // OBSERVABLE VALUES
    val lvSetAdapter = MutableLiveData<Boolean>()
    val lvSetDecor = MutableLiveData<Boolean>()
    val lvSetSwipeState = MutableLiveData<Boolean>()
    /**
     * Button state and totals are both posted as the same paramsBundle, so an observer receives
     * every key currently in it, not only the keys the poster just wrote.
     */
    val ldSetFormBtnEnabled = MutableLiveData<Bundle>()
    val ldSetTotalCount = MutableLiveData<Bundle>()
    val ldEmptyList = MutableLiveData<Boolean>()

    // OBSERVABLE EVENTS
    val lvSetList = SingleLiveEvent<List<Product>>()
    val lvOnFormOrderBtnClicked = SingleLiveEvent<Bundle>()
    val openDetailFragmentL = SingleLiveEvent<Bundle>()
    val ldDeleteItem = SingleLiveEvent<Int>()
    val ldUpdateItem = SingleLiveEvent<Pair<Int, Product>>()

    // FORMATTER AND PRODUCT LIST
    private val formatter = DecimalFormat("#,###")
    /**
     * Local mirror of the displayed items. The positions passed to the item handlers index into
     * this list, so it must keep the same order as the adapter.
     */
    private val productList = mutableListOf<Product>()


    override fun onFinish() {}

    override fun parseBundle(args: Bundle?) {}

    override fun onStart() {

        // The callback only records the request. The reload itself waits until the screen resumes.
        setGlobalReceiverCallback {
            when (it.action) {
                "LOAD_LIST_AGAIN" -> {
                    loadListAgain = true
                }
            }
        }

        lvSetAdapter.postValue(true)
        setList()
    }

    override fun onResumed() {
        if (loadListAgain) {
            onSwipeRefresh()
            loadListAgain = false
        }
    }

    /**
     * Both connectivity callbacks recompute the button, because its enabled state depends on
     * isInternetActive().
     */
    override fun internetSuccess() {
        setFormBtnEnabled()
    }

    override fun internetError() {
        setFormBtnEnabled()
    }


    //_______ ACTION METHODS _________________________________________________________________________

    fun onSwipeRefresh() {
        setList()
        // setList also posts false when it terminates. This immediate post stops the swipe spinner
        // while the request is still running.
        lvSetSwipeState.postValue(false)
    }


    fun onFormOrderBtnClicked() {
        // The bundle already carries the totals and button keys from earlier posts.
        lvOnFormOrderBtnClicked.postValue(paramsBundle)
    }


    fun onProductItemClicked(pos: Int, model: Product) {
        val id = RequestBodyHelper.getRequestBodyText(model.id)
        connect(
            repository.getProductDetail(id)
                .doOnSubscribe {
                    showProgressBar(true)
                }
                .doAfterTerminate {
                    showProgressBar(false)
                }
                .subscribe({
                    // Non-200 responses arrive in the success branch and are reported as errors
                    // there.
                    if (it.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                    } else {
                        // BUNDLE_MODEL stays in the shared bundle after this, so later posts of
                        // paramsBundle carry it too.
                        paramsBundle.putParcelable("BUNDLE_MODEL", it.body())

                        openDetailFragmentL.postValue(paramsBundle)
                    }
                }, {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                })
        )
    }


    fun onDeleteItemClicked(pos: Int, model: Product) {
        val id = RequestBodyHelper.getRequestBodyText(model.id)
        connect(
            repository.deleteBasketItem(id)
                .doOnSubscribe {
                    showProgressBar(true)
                }
                .doAfterTerminate {
                    showProgressBar(false)
                }
                .subscribe({
                    // Removing at pos shifts every later item down by one, which matches the
                    // removal the view makes when it gets ldDeleteItem.
                    productList.removeAt(pos)
                    ldDeleteItem.postValue(pos)
                    ldEmptyList.postValue(productList.isEmpty())
                    setFormBtnEnabled()
                }, {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                })
        )
    }


    fun onPlusBtnClicked(pos: Int, model: Product) {
        val id = RequestBodyHelper.getRequestBodyText(model.id)
        // A count of one asks the server to add one unit of this product.
        val count = RequestBodyHelper.getRequestBodyText(1)
        connect(
            repository.addOrPlusBasket(id, count)
                .doOnSubscribe {
                    showProgressBar(true)
                }
                .doAfterTerminate {
                    showProgressBar(false)
                }
                .subscribe({
                    if (it.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                    } else {
                        // The model is changed in place and written back at pos. For example, a
                        // count of 2 becomes 3, and the view receives (pos, model).
                        model.count++
                        productList[pos] = model
                        ldUpdateItem.postValue(Pair(pos, model))
                    }
                }, {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                })
        )
    }


    fun onMinusBtnClicked(pos: Int, model: Product) {
        val id = RequestBodyHelper.getRequestBodyText(model.id)
        val countOne = RequestBodyHelper.getRequestBodyText(1)
        connect(
            repository.minusBasketItem(id, countOne)
                .doOnSubscribe {
                    showProgressBar(true)
                }
                .doAfterTerminate {
                    showProgressBar(false)
                }
                .subscribe({
                    // Mirrors the server-side decrement locally. For example, a count of 3 becomes
                    // 2.
                    model.count--
                    productList[pos] = model
                    ldUpdateItem.postValue(Pair(pos, model))
                }, {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                })
        )
    }

    /**
     * Builds four display strings from the list and the stored delivery price. For example, items
     * priced 1500 ×2 and 800 ×1 give a sum of 3800, and a delivery price of 500 makes the total
     * 4300. With a comma grouping separator, "#,###" formats these as "3,800" and "4,300", which
     * then become "3 800" and "4 300".
     */
    fun setTotalCount(list: List<Product>) {
        if (basketFull != null) {
            // Counts list entries, not units, so two lines with a count of 5 each give 2.
            val productsSize = String.format(resourceManager.getString(R.string.format_products_size), list.size)
            var sum = 0
            for (item in list) {
                sum += item.price * item.count
            }

            // Delivery is added once to the whole sum, not once per item.
            val totalSumPrice = sum + basketFull!!.delivery_price

            val toSum = formatter.format(sum).replace(",", " ")
            val toDeliveryTotalPrice = formatter.format(totalSumPrice).replace(",", " ")

            paramsBundle.putString("BASKET_TOTAL_COUNT", productsSize)
            paramsBundle.putString(
                "BASKET_TOTAL_PRICE",
                String.format(resourceManager.getString(R.string.format_price_sum), toSum)
            )
            paramsBundle.putString(
                "BASKET_DELIVERY_PRICE",
                String.format(
                    resourceManager.getString(R.string.format_price_sum),
                    formatter.format(basketFull!!.delivery_price).replace(",", " ")
                )
            )

            paramsBundle.putString(
                "BASKET_DELIVERY_TOTAL_PRICE",
                String.format(resourceManager.getString(R.string.format_price_sum), toDeliveryTotalPrice)
            )
            ldSetTotalCount.postValue(paramsBundle)
        }
    }


    fun formBasket() {
        connect(
            repository.formBasket()
                .doOnSubscribe {
                    showProgressBar(true)
                }
                .doFinally {
                    showProgressBar(false)
                }
                .subscribe({
                    showMessageSuccess(R.string.success_offer_is_accepted)
                    // Send the exit message one second after the order is accepted
                    object : CountDownTimer(1000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                        }

                        override fun onFinish() {
                            // Sent with null extras once the one-second timer has finished.
                            sendMessageReceiver("USER_EXIT", null, null)
                        }
                    }.start()
                }, {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                })
        )
    }


    /**
     * Only the first load shows the progress bar; later refreshes rely on the swipe spinner. A
     * successful response replaces productList wholesale and recomputes the totals. If the body or
     * its products are null, every piece of state stays unchanged.
     */
    private fun setList() {
        connect(
            repository.getBasketList()
                .doOnSubscribe {
                    if (!isFirstlyLoaded)
                        showProgressBar(true)
                }
                .doAfterTerminate {
                    lvSetSwipeState.postValue(false)
                    showProgressBar(false)
                }
                .subscribe({
                    if (it.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, it))
                        setFormBtnEnabled()
                        // The empty state is posted here only before the first successful load, so
                        // a failed refresh keeps showing the last list.
                        if (!isFirstlyLoaded) ldEmptyList.postValue(productList.isEmpty())
                    } else {
                        val res = it.body()
                        if (res != null) {
                            this.basketFull = res
                            val list = res.products
                            if (list != null) {
                                lvSetList.postValue(list)
                                lvSetDecor.postValue(true)
                                // Clearing before addAll keeps local positions aligned with the
                                // list just posted to the view.
                                productList.clear()
                                productList.addAll(list)
                                ldEmptyList.postValue(productList.isEmpty())
                                setFormBtnEnabled()
                                setTotalCount(list)
                                // Set only after a non-null product list arrives, so failed or
                                // empty-bodied responses keep the first-load behaviour.
                                if (!isFirstlyLoaded) {
                                    isFirstlyLoaded = true
                                }
                            }
                        }
                    }
                }, {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                    setFormBtnEnabled()
                    if (!isFirstlyLoaded) ldEmptyList.postValue(productList.isEmpty())

                })
        )
    }


    /**
     * The button is enabled only when the basket has items and the internet is active. Otherwise
     * it is disabled and shown at 0.5 alpha; for example, an empty basket gives alpha 0.5 even
     * when online.
     */
    private fun setFormBtnEnabled() {
        if (productList.isNotEmpty() && isInternetActive()) {
            paramsBundle.putFloat("FORM_BTN_ALPHA", 1f)
            paramsBundle.putBoolean("FORM_BTN_ENABLE", true)
        } else {
            paramsBundle.putFloat("FORM_BTN_ALPHA", 0.5f)
            paramsBundle.putBoolean("FORM_BTN_ENABLE", false)
        }

        ldSetFormBtnEnabled.postValue(paramsBundle)
    }


}
