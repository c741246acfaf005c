/*
 * Declares the data calls behind product filtering: filter categories for a category id, all
 * categories, and subcategories for a category id, each returned as an RxJava Single.
 */
package thousand.group.alcovitamobile.views.main.repository.filter_products

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import thousand.group.alcovitamobile.models.global.Category
import thousand.group.alcovitamobile.models.global.FilterCategory
import thousand.group.alcovitamobile.models.global.SubCategory

interface FilterProductsRepository {
    fun getFilterCats(cat_id: RequestBody): Single<Response<List<FilterCategory>>>
    fun getCategories(): Single<List<Category>>
    fun getSubCategories(catId : RequestBody): Single<List<SubCategory>>
}
