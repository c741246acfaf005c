/*
 * Defines the product-detail operations: toggling favourites, adding to and removing from the
 * basket, rating, loading details and a local token check. Calls that return data give a Single of
 * a Retrofit Response, so callers check the HTTP status themselves. Actions with no data to return
 * are Completables.
 */
package thousand.group.alcovitamobile.views.main.repository.product_detail

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

interface ProductDetailRepository {

    fun createFavourite(product_id: RequestBody): Single<Response<Product>>
    fun deleteFavourite(product_id: RequestBody): Single<Response<Product>>
    fun tokenIsNotEmpty(): Boolean
    fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>>
    fun deleteBasketItem(product_id: RequestBody): Completable
    fun createReview(star: RequestBody, product_id: RequestBody): Completable
    fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>>

}
