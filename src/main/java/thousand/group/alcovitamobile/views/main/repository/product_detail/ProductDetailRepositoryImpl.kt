/*
 * Fulfils the product-detail contract by passing each request-body argument unchanged to the
 * server service. Every network call subscribes on the io scheduler and delivers its result on the
 * ui scheduler. Only the token check is synchronous, and it reads local storage instead. Nothing
 * is cached or transformed here, so each subscription sends a fresh request.
 */
package thousand.group.alcovitamobile.views.main.repository.product_detail

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

class ProductDetailRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : ProductDetailRepository {

    /**
     * subscribeOn picks the thread the request runs on and observeOn picks where callbacks land.
     * Without subscribeOn the request would start on whatever thread subscribes.
     */
    override fun createFavourite(product_id: RequestBody): Single<Response<Product>> =
        service.createFavourite(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun deleteFavourite(product_id: RequestBody): Single<Response<Product>> =
        service.deleteFavourite(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    /**
     * This is a synchronous read from local storage with no scheduler shift, so it returns at once
     * on the calling thread.
     */
    override fun tokenIsNotEmpty(): Boolean = storage.tokenIsNotEmpty()

    /**
     * Named arguments bind each body to the matching service parameter, so the order of product_id
     * and count here cannot swap them.
     */
    override fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>> =
        service.addOrPlusBasket(product_id = product_id, count = count)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    /**
     * The Completable signals only completion or error, so the caller gets no response body or
     * status code.
     */
    override fun deleteBasketItem(product_id: RequestBody): Completable =
        service.deleteBasketItem(product_id = product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    override fun createReview(star: RequestBody, product_id: RequestBody): Completable =
        service.createReview(star = star, product_id = product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())

    /**
     * This emits the raw Response, so a non-2xx reply arrives as a success value rather than an
     * error, and the subscriber must check it.
     */
    override fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>> =
        service.getProductDetail(product_id = product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
}
