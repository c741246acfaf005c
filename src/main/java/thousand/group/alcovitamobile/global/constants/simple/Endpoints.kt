/*
 * Lists the server routes the client calls as relative path strings, one constant per operation,
 * grouped under prefixes such as basket/, user/, product/ and category/. None has a host or a
 * leading slash, so each forms a full URL only once it is joined to a base address. The values are
 * sent exactly as written, so editing one changes which route the app reaches.
 */
package thousand.group.alcovitamobile.global.constants.simple

object Endpoints {
    const val getSliderData = "slider/get"
    const val getHistoryOrders = "basket/done_basket/get"
    /**
     * The value's spelling, reapeat_basket, is what gets sent. Renaming the constant changes
     * nothing on the wire.
     */
    const val repeatHistoryOrder = "basket/reapeat_basket"
    const val getFilterCats = "category_param/get"
    const val deleteBasketItem = "basket/product_delete"
    const val getInforPageCode = "info/get"
    const val getPopularProducts = "product/main_page"
    const val getCategories  ="category/get_parent"
    const val getSubCategories = "category/get_sub"
    const val getProducts = "product/get"
    const val getUserById = "user/get_by_user_id"
    const val getProfile = "user/get_by_id"
    const val loginBySocialMedia = "user/login_social_network"
    const val register = "user/register"
    /**
     * The three password-restore routes sit under user/password/, one level deeper than the other
     * user/ routes.
     */
    const val checkVerifyCode = "user/password/restore_pass_code_check"
    const val createVerifyCode = "user/password/restore_pass_create"
    const val editPassword = "user/password/restore_pass"
    const val registerVerifyCode = "user/register_verify_code"
    const val createReview = "review/create"
    const val createFormedBasket = "basket/send_for_verification"
    const val getBannerDetailHtmlCode = "web_view/get_by_id"
    const val addOrPlusBasket = "basket/product_plus"
    const val getProductDetail = "product/get_by_id"
    const val getBasketList = "basket/get_active"
    const val createFavourite = "user_favorite/create"
    const val deleteFavourite = "user_favorite/delete"
    const val getFavouritesList = "user_favorite/get"
    const val minusBasket = "basket/product_minus"
    const val createOfflineBasket = "basket/offline_create"
    const val editUserParams = "user/edit"
    const val login = "user/login"
    const val getAllCities = "city/get_all"
    const val filter = "product/filter"
    /**
     * Shares the basket/ prefix with the other basket routes, but each route is a separate string
     * with no shared base.
     */
    const val formBasket = "basket/in_processing"
}
