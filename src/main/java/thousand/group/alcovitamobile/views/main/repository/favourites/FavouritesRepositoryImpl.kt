/*
 * Backs the favourites contract by forwarding each network call to ServerService, subscribed on io
 * and observed on ui. tokenIsNotEmpty reads LocaleStorage directly on the caller's thread. The
 * basket and product detail methods call the same service methods as BasketRepositoryImpl.
 */
package thousand.group.alcovitamobile.views.main.repository.favourites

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

class FavouritesRepositoryImpl(private val service: ServerService,
                               private val schedulersProvider: SchedulersProvider,
                               private val storage: LocaleStorage) : FavouritesRepository {
    /**
     * The list stays inside the Response, so callers read the status and body themselves; this
     * method neither unwraps nor filters it.
     */
    override fun getFavouritesList(): Single<Response<List<Product>>> {
            return service.getFavouritesList()
                    .subscribeOn(schedulersProvider.io())
                    .observeOn(schedulersProvider.ui())
    }

    override fun deleteFavourite(product_id: RequestBody): Single<Response<Product>> {
        return service.deleteFavourite(product_id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>> {
        return service.getProductDetail(product_id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * Synchronous storage read with no scheduler, so it returns immediately on whatever thread
     * calls it.
     */
    override fun tokenIsNotEmpty(): Boolean {
        return storage.tokenIsNotEmpty()
    }

    override fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>> {
        return service.addOrPlusBasket(product_id,count)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * Removes the item from the basket, not from favourites; deleteFavourite is the call for the
     * favourites list.
     */
    override fun deleteBasketItem(product_id: RequestBody): Completable {
        return service.deleteBasketItem(product_id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }
}
