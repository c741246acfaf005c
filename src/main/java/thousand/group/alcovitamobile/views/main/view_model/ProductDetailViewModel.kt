/*
 * Drives a product detail screen: it takes a product from the screen's arguments, turns it into
 * display values and pushes them to the view through LiveData fields. parseBundle fills the state,
 * and onStart then runs setProductDetailParams, which clears the params bundle and posts the
 * avatar, favourite, rating, basket, name, price and characteristic data in a fixed order. User
 * actions for favourites, basket and reviews first pass a token check, then call the repository
 * through RxJava. On success they update both productDetail and the simpler product, then post new
 * view state. updateBackProduct broadcasts the changed product so the screen that opened this one
 * can refresh its item.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.MutableLiveData

import java.text.DecimalFormat

import okhttp3.RequestBody

import thousand.group.alcovitamobile.R
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.helpers.ExecHelper
import thousand.group.alcovitamobile.global.helpers.RequestBodyHelper
import thousand.group.alcovitamobile.global.helpers.ResErrorHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData
import thousand.group.alcovitamobile.models.locale.TitleDesc
import thousand.group.alcovitamobile.views.main.repository.product_detail.ProductDetailRepository

class ProductDetailViewModel(
    override val context: Context,
    val repository: ProductDetailRepository,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
) : BaseViewModel(
    context, resourceManager, globalReceiver, args
) {
    /**
     * Image address built from the base address plus productDetail.image and loaded by the view as
     * the product picture.
     */
    val setProductAvatarL = MutableLiveData<String>()
    val setRatingCommentArcticleL = MutableLiveData<Bundle>()
    val setNameL = MutableLiveData<String>()
    val setPriceDiscountParamsL = MutableLiveData<Bundle>()
    val setCharAdapterL = MutableLiveData<Boolean>()
    val setCharDecorL = MutableLiveData<Boolean>()
    val setFullCharAdapterL = MutableLiveData<Boolean>()
    val setFullCharDecorL = MutableLiveData<Boolean>()
    val setDescTextImageL = MutableLiveData<Int>()
    /**
     * True only when the product is unrated and the user has a token, so the view offers to rate
     * it.
     */
    val ldSetEstimateTextVisible = MutableLiveData<Boolean>()
    val setCharListL = SingleLiveEvent<MutableList<TitleDesc>>()
    val setFullCharListL = SingleLiveEvent<MutableList<TitleDesc>>()
    val showAllDescL = SingleLiveEvent<Boolean>()
    val lvSetFavImage = SingleLiveEvent<Int>()

    /**
     * Carries the basket button's label string, background drawable and text colour ids under the
     * BUNDLE_INT, BUNDLE_INT_1 and BUNDLE_INT_2 keys.
     */
    val ldSetBasketState = SingleLiveEvent<Bundle>()
    val ldShowBottomSheetAddBasket = SingleLiveEvent<Bundle>()
    val ldOpenBasketPage = SingleLiveEvent<Unit>()

    /**
     * Set only when the arguments carry BUNDLE_MODEL_SIMPLE; the basket and favourite handlers
     * write to it and updateBackProduct sends it back.
     */
    private lateinit var product: Product
    private var isPaginationItem = false
    private var productDetail: ProductDetailData? = null
    /**
     * The item's position in the calling list, and its position in a nested list. Each stays -1
     * when the argument is missing, and both are returned unchanged by updateBackProduct.
     */
    private var productPos = -1
    private var productChildPos = -1
    private val charsList = arrayListOf<TitleDesc>()
    private val fullCharsList = arrayListOf<TitleDesc>()
    /**
     * more_data entries with these dev_name values go only to the full characteristic list, and
     * all others go only to the short list.
     */
    private val detailChrConstant = "detail_character"
    private val additionalChrConstant = "additional_character"

    /**
     * Grouping pattern for prices; commas in the output are later replaced by spaces.
     */
    private val formatter = DecimalFormat("#,###")

    /**
     * Each argument is optional. A missing model leaves its field as it was, and missing numbers
     * fall back to -1 or false.
     */
    override fun parseBundle(args: Bundle?) {
        args?.let {
            it.getParcelable<ProductDetailData>("BUNDLE_MODEL")?.apply {
                productDetail = this
            }
            it.getParcelable<Product>("BUNDLE_MODEL_SIMPLE")?.apply {
                product = this
            }
            productPos = it.getInt("BUNDLE_INT", -1)
            productChildPos = it.getInt("BUNDLE_INT_1", -1)
            isPaginationItem = it.getBoolean("BOOLEAN", false)
        }
    }

    /**
     * Enables both characteristic adapters before setProductDetailParams posts their lists.
     */
    override fun onStart() {
        setCharAdapterL.postValue(true)
        setFullCharAdapterL.postValue(true)
        setProductDetailParams()
    }

    override fun onResumed() {
    }

    // Toggles the description arrow icon and whether the full description is shown
    fun onDescTextClicked(drawable: Drawable?) {
        ExecHelper().execute {
            // A null drawable, or one without a constant state, posts nothing.
            drawable?.let {
                it.constantState?.let { dw ->
                    val dwState = resourceManager.getDrawable(R.drawable.ic_black_arrow)?.constantState
                    dwState?.let { dwStateExist ->
                        if (dw == dwStateExist) {
                            setDescTextImageL.postValue(R.drawable.ic_black_arrow_top)
                            showAllDescL.postValue(true)
                        } else {
                            setDescTextImageL.postValue(R.drawable.ic_black_arrow)
                            showAllDescL.postValue(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * A user without a token gets an auth request instead. Only isFavorite equal to 1 deletes; 0
     * or null creates.
     */
    fun onFavouriteClicked() {
        onTokenExist {
            val id = RequestBodyHelper.getRequestBodyText(productDetail?.id)
            if (productDetail?.isFavorite == 1) {
                deleteFavourite(id)
            } else {
                createFavourite(id)
            }
        }
    }

    /**
     * Only inBasket equal to 0 opens the add-to-basket sheet. Any other value, including null when
     * no detail is loaded, opens the basket page.
     */
    fun onBasketClicked() {
        onTokenExist {
            if (productDetail?.inBasket == 0) {
                prepareAndShowBottomSheetAddBasket()
            } else {
                ldOpenBasketPage.postValue(Unit)
            }
        }
    }

    /**
     * Adds count units of this product through the repository; the progress bar is shown while the
     * request runs.
     */
    fun addItemToBasket(count: Int) {
        val partId = RequestBodyHelper.getRequestBodyText(productDetail?.id)
        val quantity = RequestBodyHelper.getRequestBodyText(count)
        val disposable = repository.addOrPlusBasket(partId, quantity)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                { t ->
                    if (t.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, t))
                    } else {
                        t.body()?.let {
                            // Any exception from these steps, such as reading product before it
                            // was set, is printed and not rethrown.
                            try {
                                productDetail?.inBasket = 1
                                product.inBasket = 1
                                // Refreshes the basket button first, then reports the change to
                                // the calling list.
                                setBasketState()
                                updateBackProduct()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                },
                { e ->
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, e))
                }
            )
        connect(disposable)
    }

    /**
     * Sends the star rating with the product id. On success it shows a message and reloads the
     * details, which also updates the rating prompt.
     */
    fun onSendReviewBtnClicked(star: Float) {
        val rating = RequestBodyHelper.getRequestBodyText(star)
        val partId = RequestBodyHelper.getRequestBodyText(productDetail?.id)
        val disposable = repository.createReview(rating, partId)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe(
                {
                    showMessageSuccess(R.string.success_review_is_successfully_created)
                    // Reload the product details after a short delay
                    object : CountDownTimer(1000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                        }

                        override fun onFinish() {
                            updateProductDetails()
                        }
                    }.start()
                },
                { e ->
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, e))
                }
            )
        connect(disposable)
    }

    /**
     * Collects the image, name and formatted price for the add-to-basket sheet; BUNDLE_INT set to
     * 1 is posted with them.
     */
    private fun prepareAndShowBottomSheetAddBasket() {
        // In a locale whose grouping separator is a comma, a price of 1234567 formats as
        // "1,234,567", becomes "1 234 567", and is then put into the price string resource.
        val actualPrice = formatter.format(
            productDetail?.price
        ).replace(
            ",", " "
        ).let { current ->
            context.getString(R.string.format_price_sum).let { String.format(it, current) }
        }
        getParamsBundle().putString("IMAGE", "https://shop.example/" + productDetail?.image)
        getParamsBundle().putString("NAME", productDetail?.name)
        getParamsBundle().putString("ACTUAL_PRICE", actualPrice)
        getParamsBundle().putInt("BUNDLE_INT", 1)

        ldShowBottomSheetAddBasket.postValue(getParamsBundle())
    }

    /**
     * Runs every setter in a fixed order against one params bundle, and the finally block hides
     * the progress bar even if a setter throws.
     */
    private fun setProductDetailParams() {
        ExecHelper().execute {
            try {
                showProgressBar(true)
                // Clears keys left from an earlier load, since the setters below write into this
                // bundle and post it.
                getParamsBundle().clear()
                setAvatar()
                setFavourite()
                ldSetEstimateTextVisible.postValue(productDetail?.isRated == 0 && repository.tokenIsNotEmpty())
                setBasketState()
                setRatingCommentArticleNumber()
                setName()
                setPriceDiscountParams()
                setCharListParams()
                setFullCharParams()
                onDescTextClicked(null)
            } finally {
                showProgressBar(false)
            }
        }
    }

    /**
     * A null image field yields the text "null" after the base address.
     */
    private fun setAvatar() {
        setProductAvatarL.postValue("https://shop.example/" + productDetail?.image.toString())
    }

    /**
     * The comment count is always formatted with 0. The article label shows the product id.
     */
    private fun setRatingCommentArticleNumber() {
        val comments = resourceManager.getString(R.string.format_comments_count).let { String.format(it, 0) }
        val article = resourceManager.getString(R.string.format_article).let { String.format(it, productDetail?.id) }
        // The star is sent only when it exists and the user has a token; BOOLEAN tells the view
        // whether FLOAT is present.
        val rating = productDetail?.star != null && repository.tokenIsNotEmpty()
        if (rating) {
            getParamsBundle().putFloat("FLOAT", productDetail?.star!!)
        }
        getParamsBundle().putString("COMMENT_TEXT", comments)
        getParamsBundle().putString("ARCTICLE_NUMBER", article)
        getParamsBundle().putBoolean("BOOLEAN", rating)
        setRatingCommentArcticleL.postValue(getParamsBundle())
    }

    private fun setName() {
        setNameL.postValue(productDetail?.name)
    }

    /**
     * PARAMS_1 always holds the current price. When a discount applies, PARAMS_2 holds the price
     * without the sale, PARAMS_3 holds the sale amount, and PARAMS_4 marks whether the discount is
     * visible.
     */
    private fun setPriceDiscountParams() {
        val formatter = DecimalFormat("#,###")
        val actualPrice = formatter.format(productDetail?.price)
            .replace(",", " ").let { price ->
                context.getString(R.string.format_price_sum).let { String.format(it, price) }
            }
        // For example, a sale of 15 makes the discount visible, and a sale of 0 hides it.
        val isDiscountVisible = productDetail?.sale != 0
        if (isDiscountVisible && productDetail != null) {
            val disActualPrice = formatter.format(productDetail?.getPrice_without_sale())
                .replace(",", " ").let { price ->
                    context.getString(R.string.format_stroke_discount).let { String.format(it, price) }
                }
            val discountSum = context.getString(R.string.format_discount_sum)
                .let { String.format(it, productDetail?.sale) }
            getParamsBundle().putString("PARAMS_1", actualPrice)
            getParamsBundle().putString("PARAMS_2", disActualPrice)
            getParamsBundle().putString("PARAMS_3", discountSum)
        } else {
            getParamsBundle().putString("PARAMS_1", actualPrice)
        }
        getParamsBundle().putBoolean("PARAMS_4", isDiscountVisible)
        setPriceDiscountParamsL.postValue(getParamsBundle())
    }

    /**
     * Rebuilds the short list in this order: country, star and category, each only when present,
     * then the plain more_data entries. For example, a country, no star, a category and two
     * ordinary entries give four rows.
     */
    private fun setCharListParams() {
        charsList.clear()
        productDetail?.country_name?.let {
            charsList.add(
                TitleDesc(
                    title = resourceManager.getString(R.string.label_country),
                    desc = it
                )
            )
        }
        productDetail?.star?.let {
            charsList.add(
                TitleDesc(
                    title = resourceManager.getString(R.string.label_star),
                    desc = productDetail?.star.toString()
                )
            )
        }
        productDetail?.category?.rus_name?.let {
            charsList.add(
                TitleDesc(
                    title = resourceManager.getString(R.string.label_category),
                    desc = it
                )
            )
        }
        productDetail?.more_data?.let { moreDatas ->
            moreDatas.forEach {
                if (it.dev_name != detailChrConstant && it.dev_name != additionalChrConstant) {
                    charsList.add(
                        TitleDesc(
                            title = it.name,
                            desc = it.value
                        )
                    )
                }
            }
        }
        setCharListL.postValue(charsList)
        setCharDecorL.postValue(true)
    }

    /**
     * Keeps only the more_data entries tagged as additional or detail characteristics, in their
     * original order.
     */
    private fun setFullCharParams() {
        fullCharsList.clear()
        productDetail?.more_data?.let {
            it.forEach { moreData ->
                when {
                    moreData.dev_name == additionalChrConstant -> {
                        fullCharsList.add(TitleDesc(moreData.name, moreData.value))
                    }
                    moreData.dev_name == detailChrConstant -> {
                        fullCharsList.add(TitleDesc(moreData.name, moreData.value))
                    }
                }
            }
        }
        // An empty list posts nothing, so the view is not given an empty full-characteristics
        // section.
        if (fullCharsList.isNotEmpty()) {
            setFullCharListL.postValue(fullCharsList)
            setFullCharDecorL.postValue(true)
        }
    }

    /**
     * On a 200 reply it marks both product copies as favourite, swaps the icon and notifies the
     * caller. Any other code leaves all three as they were.
     */
    private fun createFavourite(partId: RequestBody) {
        val disposable = repository.createFavourite(partId)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                { t ->
                    if (t.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, t))
                    } else {
                        productDetail?.isFavorite = 1
                        product.isFavorite = 1
                        lvSetFavImage.postValue(R.drawable.ic_favourite_checked)
                        updateBackProduct()
                    }
                },
                {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    /**
     * Mirrors createFavourite: on a 200 reply it clears the flag on both copies and shows the
     * unchecked icon.
     */
    private fun deleteFavourite(partId: RequestBody) {
        val disposable = repository.deleteFavourite(partId)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                { t ->
                    if (t.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, t))
                    } else {
                        productDetail?.isFavorite = 0
                        product.isFavorite = 0
                        lvSetFavImage.postValue(R.drawable.ic_favourite_unchecked)
                        updateBackProduct()
                    }
                },
                {
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    /**
     * Without a token the icon is always unchecked, even when isFavorite is 1.
     */
    private fun setFavourite() {
        if (productDetail?.isFavorite == 1 && repository.tokenIsNotEmpty()) {
            lvSetFavImage.postValue(R.drawable.ic_favourite_checked)
        } else {
            lvSetFavImage.postValue(R.drawable.ic_favourite_unchecked)
        }
    }

    /**
     * The in-basket style needs both inBasket equal to 1 and a token; otherwise the add-to-basket
     * label and style are used.
     */
    private fun setBasketState() {
        try {
            if (productDetail?.inBasket == 1 && repository.tokenIsNotEmpty()) {
                getParamsBundle().putInt("BUNDLE_INT", R.string.label_in_basket)
                getParamsBundle().putInt("BUNDLE_INT_1", R.drawable.back_product_exist_in_basket_detail)
                getParamsBundle().putInt("BUNDLE_INT_2", R.color.colorWhite)
            } else {
                getParamsBundle().putInt("BUNDLE_INT", R.string.label_add_to_basket)
                getParamsBundle().putInt("BUNDLE_INT_1", R.drawable.back_product_not_exist_in_basket)
                getParamsBundle().putInt("BUNDLE_INT_2", R.color.bokaraGrey)
            }
            ldSetBasketState.postValue(getParamsBundle())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs tokenChecker only when the repository reports a non-empty token. Otherwise it sends
     * SHOULD_AUTH without payload and does nothing more.
     */
    private fun onTokenExist(tokenChecker: () -> Unit) {
        if (repository.tokenIsNotEmpty()) {
            tokenChecker.invoke()
        } else {
            sendMessageReceiver("SHOULD_AUTH", null, null)
        }
    }

    /**
     * Clears the basket flag on both product copies whenever the request succeeds, without
     * checking the response code.
     */
    private fun deleteProductFromBasket() {
        val partId = RequestBodyHelper.getRequestBodyText(productDetail?.id)
        val disposable = repository.deleteBasketItem(partId)
            .doOnSubscribe { showProgressBar(true) }
            .doFinally { showProgressBar(false) }
            .subscribe(
                {
                    productDetail?.inBasket = 0
                    product.inBasket = 0
                    setBasketState()
                },
                { e ->
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, e))
                }
            )
        connect(disposable)
    }

    /**
     * Fetches the product by id, and on a 200 reply with a body replaces productDetail and reposts
     * all view state through setProductDetailParams.
     */
    fun updateProductDetails() {
        val productId = RequestBodyHelper.getRequestBodyText(productDetail?.id)
        val disposable = repository.getProductDetail(productId)
            .doOnSubscribe { showProgressBar(true) }
            .doAfterTerminate { showProgressBar(false) }
            .subscribe(
                { t ->
                    if (t.code() != 200) {
                        showMessageError(ResErrorHelper.showErrorMessageString(vmTag, t))
                    } else {
                        t.body()?.let {
                            productDetail = it
                            setProductDetailParams()
                        }
                    }
                },
                {
                    it.printStackTrace()
                    showMessageError(ResErrorHelper.showThrowableMessageStr(resourceManager, vmTag, it))
                }
            )
        connect(disposable)
    }

    /**
     * Sends the updated simple product with its list positions and pagination flag, so a receiver
     * can find and replace the item. Failures, such as an unset product, are only logged.
     */
    private fun updateBackProduct() {
        try {
            sendMessageReceiver("RESET_PRODUCT_ITEM",
                "RESET_PRODUCT_ITEM",
                Bundle().apply {
                    putParcelable("BUNDLE_MODEL_SIMPLE", product)
                    putInt("BUNDLE_INT", productPos)
                    putInt("BUNDLE_INT_1", productChildPos)
                    putBoolean("BOOLEAN", isPaginationItem)
                })
        } catch (e: Exception) {
            Log.i(vmTag, "updateBackProduct -> error: ${e.localizedMessage}")
        }
    }

    override fun internetSuccess() {
    }

    override fun internetError() {
    }

    override fun onFinish() {

    }
}
