/*
 * Declares the app's server API as a Retrofit interface with RxJava 2 return types; Retrofit
 * builds the implementation, and each request runs when the returned Single or Completable is
 * subscribed. Most writes are multipart POSTs whose fields arrive as RequestBody parts or as a
 * name-to-RequestBody map, reads are plain GETs, and page numbers go as a query parameter. Calls
 * typed Single<Response<T>> succeed on any HTTP status and leave the caller to check it and read
 * the error body, as ResErrorHelper's response-based methods do. Single<T> and Completable calls
 * fail with an HttpException on a non-2xx status, which suits ResErrorHelper's throwable-based
 * methods; network failures arrive as errors in both cases.
 */
package thousand.group.alcovitamobile.global.services.api_services

import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.BasketFull
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.City
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData
import thousand.group.alcovitamobile.models.global.Section
import thousand.group.alcovitamobile.models.global.Slider
import thousand.group.alcovitamobile.models.global.SubCategory
import thousand.group.alcovitamobile.models.global.User
import thousand.group.ayanproject.models.global.Pagination

interface ServerService {

    //Login
    @Multipart
    @POST("user/login")
    fun login(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Single<Response<User>>

    //Login by social media
    @Multipart
    @POST("user/login_social_network")
    fun loginBySocialMedia(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Single<User>

    //Register
    @Multipart
    @POST("user/register")
    fun register(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Single<String>

    //Register Finish
    @Multipart
    @POST("user/register_verify_code")
    fun registerVerifyCode(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Single<User>

    //Create Verify Code
    @Multipart
    @POST("user/password/restore_pass_create")
    fun createVerifyCode(
            @Part("phone_country_code") phone_country_code : RequestBody,
            @Part("phone") phone : RequestBody,
            @Part("device_type") deviceType : RequestBody,
            @Part("device_token") deviceToken : RequestBody): Single<User>

    //Check Verify Code
    @Multipart
    @POST("user/password/restore_pass_code_check")
    fun checkVerifyCode(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Completable

    //Edit Password
    @Multipart
    @POST("user/password/restore_pass")
    fun editPassword(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Single<User>

    //Edit User Params
    @Multipart
    @POST("user/edit")
    fun editUserParams(
            @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
            @Part image: MultipartBody.Part?): Completable

    //Profile
    @GET("user/get_by_id")
    fun getProfile(): Single<User>


    //Categories
    @GET("category/get_parent")
    fun getCategories(): Single<List<Category>>

    //SubCategories
    @Multipart
    @POST("category/get_sub")
    fun getSubCategories(@Part("cat_id") cat_id : RequestBody): Single<List<SubCategory>>

    //Filter category
    @Multipart
    @POST("category_param/get")
    fun getFilterCats(@Part("cat_id") cat_id : RequestBody): Single<Response<List<FilterCategory>>>


    //Slider Data
    @GET("slider/get")
    fun getSliderData(): Single<List<Slider>>

    //Popular Products
    @GET("product/main_page")
    fun getPopularProducts(): Single<List<Section>>

    //Favourites List
    @GET("user_favorite/get")
    fun getFavouritesList(): Single<Response<List<Product>>>

    //Create Favourite
    @Multipart
    @POST("user_favorite/create")
    fun createFavourite(@Part("product_id") product_id:RequestBody): Single<Response<Product>>

    //Delete Favourite
    @Multipart
    @POST("user_favorite/delete")
    fun deleteFavourite(@Part("product_id") product_id:RequestBody): Single<Response<Product>>


    //Products
    @GET("product/get")
    fun getProducts(@Query("page") page: Int): Single<Pagination>

    //Filter Products
    @Multipart
    @POST("product/filter")
    fun filterProducts(@Part("name") name:RequestBody): Single<Pagination>

    //Filter Products
    @Multipart
    @POST("product/filter")
    fun filterProducts(@PartMap params:Map<String, @JvmSuppressWildcards RequestBody>): Single<Pagination>


    //Product Detail
    @Multipart
    @POST("product/get_by_id")
    fun getProductDetail(@Part("product_id") product_id : RequestBody): Single<Response<ProductDetailData>>

    //Banner Detail
    @Multipart
    @POST("web_view/get_by_id")
    fun getBannerDetailHtml(@Part("web_view_id") web_view_id : RequestBody): Single<JsonObject>

    //Inform page code get
    @Multipart
    @Headers("Accept: text/html")
    @POST("info/get")
    fun getInformPageCode(@Part("table") table: RequestBody): Single<JsonObject>

    //Create Review
    @Multipart
    @POST("review/create")
    fun createReview(@Part("star") star : RequestBody,
                     @Part("product_id") product_id: RequestBody): Completable

    //Add Product to Basket (update too)
    @Multipart
    @POST("basket/product_plus")
    fun addOrPlusBasket(@Part("product_id") product_id : RequestBody,
                        @Part("count") count: RequestBody): Single<Response<Basket>>

    //Get basket
    @GET("basket/get_active")
    fun getBasketList(): Single<Response<BasketFull>>

    //Get history orders
    @GET("basket/done_basket/get")
    fun getHistoryOrders(@Query("page") page: Int): Single<Pagination>

    //Minus Basket Item (update as well)
    @Multipart
    @POST("basket/product_minus")
    fun minusBasketItem(@Part("product_id") product_id : RequestBody, @Part("count") count: RequestBody): Completable

    //Delete Basket Item
    @Multipart
    @POST("basket/product_delete")
    fun deleteBasketItem(@Part("product_id") product_id : RequestBody): Completable

    //Create Offline Basket
    @Multipart
    @POST("basket/offline_create")
    fun createOfflineBasket(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Completable

    //Get All Cities
    @GET("city/get_all")
    fun getAllCities(): Single<List<City>>

    //Form Online Basket
    @GET("basket/in_processing")
    fun formBasket(): Completable

    //Get User By Id
    @Multipart
    @POST("user/get_by_user_id")
    fun getUserById(@Part("user_id") userId: RequestBody): Single<User>

    //Repeat Order
    @Multipart
    @POST("basket/reapeat_basket")
    fun repeatHistoryOrder(@Part("basket_id") basketId: RequestBody): Completable

    //Send Basket For Verification
    @Multipart
    @POST("basket/send_for_verification")
    fun createFormedBasket(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Completable

}
