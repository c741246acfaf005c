/*
 * Implements the home data contract by forwarding each call to ServerService and adding threading:
 * every network chain subscribes on schedulersProvider.io() and observes on
 * schedulersProvider.ui(). getProducts and filterProducts also unwrap the payload's data field
 * into a List of Product through GsonHelper, while the other network methods pass the service
 * result through unchanged. Only tokenIsNotEmpty goes to LocaleStorage, and it runs synchronously.
 */
package thousand.group.alcovitamobile.views.main.repository.home_r

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Response

import thousand.group.alcovitamobile.global.helpers.GsonHelper
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData
import thousand.group.alcovitamobile.models.global.Section
import thousand.group.alcovitamobile.models.global.Slider

class HomeRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : HomeRepository {


    /**
     * The page number is handed to the service untouched, and no range check happens here.
     */
    override fun getProducts(page: Int): Single<List<Product>> = service.getProducts(page)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())
        .map {
            // The anonymous TypeToken subclass keeps the generic argument Product at runtime,
            // which a plain List class reference would lose to erasure.
            val type = object : TypeToken<List<Product>>() {}.type
            // The cast is unchecked for elements. A result that is not a List throws
            // ClassCastException, which map delivers to subscribers as an error.
            GsonHelper.getObjectFromJson(it.data, type) as List<Product>
        }

    /**
     * Returns the full Response, so a caller reads status and body itself instead of receiving
     * only the parsed object.
     */
    override fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>> = service.getProductDetail(product_id)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    override fun createFavourite(product_id: RequestBody): Single<Response<Product>> = service.createFavourite(product_id)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    override fun deleteFavourite(product_id: RequestBody): Single<Response<Product>> = service.deleteFavourite(product_id)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    override fun tokenIsNotEmpty(): Boolean = storage.tokenIsNotEmpty()

    override fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>> = service.addOrPlusBasket(product_id, count)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    override fun getSliderData(): Single<List<Slider>> = service.getSliderData()
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    override fun getPopularProducts(): Single<List<Section>> = service.getPopularProducts()
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    /**
     * A Completable carries only completion or failure, so no response body reaches the caller.
     */
    override fun deleteBasketItem(product_id: RequestBody): Completable = service.deleteBasketItem(product_id)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    override fun getBannerDetailHtml(web_view_id: RequestBody): Single<JsonObject> = service.getBannerDetailHtml(web_view_id)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

    /**
     * Follows the same flow as getProducts: the map goes to the service as is, then its data field
     * is converted to products.
     */
    override fun filterProducts(params: Map<String, RequestBody>): Single<List<Product>> = service.filterProducts(params)
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())
        .map {
            val type = object : TypeToken<List<Product>>() {}.type
            GsonHelper.getObjectFromJson(it.data, type) as List<Product>
        }

    override fun getCategories(): Single<List<Category>> = service.getCategories()
        .subscribeOn(schedulersProvider.io())
        .observeOn(schedulersProvider.ui())

}
