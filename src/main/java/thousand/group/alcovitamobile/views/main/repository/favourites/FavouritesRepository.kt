/*
 * Contract for favourites that also includes basket and product detail calls, so a favourites view
 * can act on items without another repository. Only the token check is synchronous.
 */
package thousand.group.alcovitamobile.views.main.repository.favourites

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Response

import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

interface FavouritesRepository {
    fun getFavouritesList(): Single<Response<List<Product>>>
    /**
     * Removal returns a Product in a Response rather than completing with no value.
     */
    fun deleteFavourite(product_id: RequestBody): Single<Response<Product>>
    fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>>
    fun tokenIsNotEmpty(): Boolean
    fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>>
    fun deleteBasketItem(product_id: RequestBody): Completable
}
