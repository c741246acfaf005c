/*
 * Forwards each filter call unchanged to ServerService and sets the threading: the request
 * subscribes on schedulersProvider.io() and its result or error is delivered on
 * schedulersProvider.ui().
 */
package thousand.group.alcovitamobile.views.main.repository.filter_products

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.SchedulersProvider
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.SubCategory

class FilterProductsRepositoryImpl(private val service: ServerService,
                                   private val schedulersProvider: SchedulersProvider,
                                   private val storage: LocaleStorage) : FilterProductsRepository {

    /**
     * Keeps Retrofit's Response wrapper, so a non-success HTTP status arrives as a value the
     * caller must check rather than as an error.
     */
    override fun getFilterCats(cat_id : RequestBody): Single<Response<List<FilterCategory>>> {
        return service.getFilterCats( cat_id)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }


    override fun getCategories(): Single<List<Category>> {
        return service.getCategories()
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    /**
     * The category id travels as a RequestBody built by the caller and is passed to the service
     * untouched.
     */
    override fun getSubCategories(catId: RequestBody): Single<List<SubCategory>> {
        return service.getSubCategories(catId)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }
}
