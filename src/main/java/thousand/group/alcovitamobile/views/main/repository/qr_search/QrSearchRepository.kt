/*
 * Declares what the QR search screen needs: fetching one product's detail, and filtering products
 * by multipart form parameters, each as a single reactive result.
 */
package thousand.group.alcovitamobile.views.main.repository.qr_search

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

interface QrSearchRepository {
    fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>>
    fun filterProducts(params: Map<String, RequestBody>): Single<List<Product>>
}
