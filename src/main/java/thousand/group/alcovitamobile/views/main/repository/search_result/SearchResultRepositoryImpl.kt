/*
 * Implements the search results operations. Each network call is forwarded to the server service,
 * subscribed on the I/O scheduler and observed on the UI scheduler, so subscribers get results on
 * the UI thread. Only filterProducts changes the payload, turning the data field into a product
 * list. The token check reads local storage directly.
 */
package thousand.group.alcovitamobile.views.main.repository.search_result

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
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

class SearchResultRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : SearchResultRepository {
    override fun filterProducts(params: Map<String, RequestBody>): Single<List<Product>> {
        return service.filterProducts(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
            .map { GsonHelper.getObjectFromJson(it.data, object: TypeToken<List<Product>>() {}.type) as List<Product> }
    }

    override fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>> {
        return service.getProductDetail(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    override fun createFavourite(product_id: RequestBody): Single<Response<Product>> {
        return service.createFavourite(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    override fun deleteFavourite(product_id: RequestBody): Single<Response<Product>> {
        return service.deleteFavourite(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    /**
     * This is answered from local storage, not the server, so it returns at once with no scheduler
     * switch.
     */
    override fun tokenIsNotEmpty(): Boolean {
        return storage.tokenIsNotEmpty()
    }

    /**
     * Product id and count both go as request bodies, and the response carries a Basket.
     */
    override fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>> {
        return service.addOrPlusBasket(product_id, count)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    /**
     * Completable only signals success or failure, so unlike addOrPlusBasket no basket comes back.
     */
    override fun deleteBasketItem(product_id: RequestBody): Completable {
        return service.deleteBasketItem(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }
}
