/*
 * Declares the home data operations as reactive calls: list and detail reads, favourite and basket
 * changes, banner markup, filtering and categories come back as Single or Completable. Ids and
 * counts arrive as ready-built RequestBody values, so callers encode them. Several methods yield a
 * whole retrofit2.Response, which leaves status and body checks to the caller.
 */
package thousand.group.alcovitamobile.views.main.repository.home_r

import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Response

import thousand.group.alcovitamobile.models.global.Basket
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData
import thousand.group.alcovitamobile.models.global.Section
import thousand.group.alcovitamobile.models.global.Slider

interface HomeRepository {
    fun getSliderData() : Single<List<Slider>>
    fun getPopularProducts() : Single<List<Section>>
    fun getProducts(page: Int) : Single<List<Product>>
    fun getProductDetail(product_id: RequestBody) : Single<Response<ProductDetailData>>
    fun createFavourite(product_id: RequestBody) : Single<Response<Product>>
    fun deleteFavourite(product_id: RequestBody) : Single<Response<Product>>
    /**
     * Unlike the rest, returns a plain Boolean at once rather than a deferred result.
     */
    fun tokenIsNotEmpty(): Boolean
    fun addOrPlusBasket(product_id: RequestBody, count: RequestBody) : Single<Response<Basket>>
    fun deleteBasketItem(product_id: RequestBody) : Completable
    fun getBannerDetailHtml(web_view_id: RequestBody) : Single<JsonObject>
    fun filterProducts(params: Map<String, RequestBody>) : Single<List<Product>>
    fun getCategories() : Single<List<Category>>
}
