/*
 * Forwards each basket operation to ServerService unchanged and applies the same threading to all
 * of them: work is subscribed on the io scheduler, and results or errors are observed on the ui
 * scheduler. Callers build the RequestBody values and subscribe to the returned stream.
 */
package thousand.group.alcovitamobile.views.main.repository.basket

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Response

import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.BasketFull
import thousand.group.alcovitamobile.models.global.ProductDetailData

class BasketRepositoryImpl(private val service: ServerService,
                           private val schedulersProvider: SchedulersProvider,
                           private val storage: LocaleStorage) : BasketRepository {
    /**
     * The Response wrapper is passed through as is, so its status code and error body reach the
     * caller for inspection.
     */
    override fun getBasketList(): Single<Response<BasketFull>> {
        return service.getBasketList()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>> {
        return service.getProductDetail(product_id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * Completable reports only completion or error, so a caller that needs the new basket contents
     * would fetch them again with getBasketList.
     */
    override fun deleteBasketItem(product_id: RequestBody): Completable {
        return service.deleteBasketItem(product_id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * The count is passed through exactly as the caller built it; no range or sign check happens
     * here, so zero or negative values go to the server unchanged.
     */
    override fun minusBasketItem(product_id: RequestBody, count: RequestBody): Completable {
        return service.minusBasketItem(product_id, count)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * Same id and count pair as minusBasketItem, but the reply carries a Basket inside the
     * Response.
     */
    override fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>> {
        return service.addOrPlusBasket(product_id, count)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun formBasket(): Completable {
        return service.formBasket()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }
}
