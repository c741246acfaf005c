/*
 * Declares what the search results screen needs: filtering products, product detail, adding and
 * removing favourites, adding to or removing from the basket, and a login check. Network results
 * arrive as Single or Completable.
 */
package thousand.group.alcovitamobile.views.main.repository.search_result

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

interface SearchResultRepository {
    fun filterProducts(params: Map<String, RequestBody>): Single<List<Product>>
    fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>>
    fun createFavourite(product_id: RequestBody): Single<Response<Product>>
    fun deleteFavourite(product_id: RequestBody): Single<Response<Product>>
    /**
     * This is a plain synchronous Boolean rather than a reactive result.
     */
    fun tokenIsNotEmpty(): Boolean
    fun addOrPlusBasket(product_id: RequestBody, count: RequestBody): Single<Response<Basket>>
    fun deleteBasketItem(product_id: RequestBody): Completable
}
