/*
 * Implements QR search by passing each call to the server service, running the network work on the
 * I/O scheduler and delivering results on the UI scheduler. The filter response's data field is
 * then parsed into products, while the detail response reaches callers unchanged for them to
 * inspect.
 */
package thousand.group.alcovitamobile.views.main.repository.qr_search

import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.global.helpers.GsonHelper
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.Product
import thousand.group.alcovitamobile.models.global.ProductDetailData

class QrSearchRepositoryImpl(
    private val service: ServerService,
    private val schedulersProvider: SchedulersProvider,
    private val storage: LocaleStorage
) : QrSearchRepository {
    override fun filterProducts(params: Map<String, RequestBody>): Single<List<Product>> {
        return service.filterProducts(params)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
            .map { GsonHelper.getObjectFromJson(it.data, object: TypeToken<List<Product>>() {}.type) }
    }

    override fun getProductDetail(product_id: RequestBody): Single<Response<ProductDetailData>> {
        return service.getProductDetail(product_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }
}
