/*
 * Contract for basket server calls. Parameters travel as RequestBody values, reads return the
 * Retrofit Response so callers can inspect its status, and calls that only change data are
 * Completable.
 */
package thousand.group.alcovitamobile.views.main.repository.basket

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Response

import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.BasketFull
import thousand.group.alcovitamobile.models.global.ProductDetailData

interface BasketRepository {
    fun getBasketList(): Single<Response<BasketFull>>
    fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>>
    fun deleteBasketItem(product_id: RequestBody): Completable
    fun minusBasketItem(product_id: RequestBody, count: RequestBody): Completable
    /**
     * Unlike deletion and decrement, this returns the resulting Basket wrapped in a Response.
     */
    fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>>
    fun formBasket(): Completable
}
