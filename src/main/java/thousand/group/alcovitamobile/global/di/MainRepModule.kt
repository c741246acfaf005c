/*
 * Registers the repositories under the main views package with Koin, binding each interface to its
 * implementation as one shared instance. Each instance is built the first time something asks for
 * its interface. Constructor arguments come from get(), which looks up a definition by the
 * parameter type Kotlin infers at that position. So every such type must be defined in a module
 * loaded into the same Koin container. The bindings take effect only once this module is passed to
 * Koin at startup.
 */
package thousand.group.alcovitamobile.global.di

import org.koin.dsl.module
import thousand.group.alcovitamobile.views.main.repository.activity.MainRepository
import thousand.group.alcovitamobile.views.main.repository.activity.MainRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.banner_detail.BannerDetailRepository
import thousand.group.alcovitamobile.views.main.repository.banner_detail.BannerDetailRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.basket.BasketRepository
import thousand.group.alcovitamobile.views.main.repository.basket.BasketRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.edit_profile.EditProfileRepository
import thousand.group.alcovitamobile.views.main.repository.edit_profile.EditProfileRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.favourites.FavouritesRepository
import thousand.group.alcovitamobile.views.main.repository.favourites.FavouritesRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.filter_products.FilterProductsRepository
import thousand.group.alcovitamobile.views.main.repository.filter_products.FilterProductsRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.form_order.FormOrderRepository
import thousand.group.alcovitamobile.views.main.repository.form_order.FormOrderRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.history_detail.HistoryDetailRepository
import thousand.group.alcovitamobile.views.main.repository.history_detail.HistoryDetailRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.history_order.HistoryOrderRepository
import thousand.group.alcovitamobile.views.main.repository.history_order.HistoryOrderRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.home_r.HomeRepository
import thousand.group.alcovitamobile.views.main.repository.home_r.HomeRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.info.InfoRepository
import thousand.group.alcovitamobile.views.main.repository.info.InfoRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.info_detail.InfoDetailRepository
import thousand.group.alcovitamobile.views.main.repository.info_detail.InfoDetailRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.product_detail.ProductDetailRepository
import thousand.group.alcovitamobile.views.main.repository.product_detail.ProductDetailRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.profile.ProfileRepository
import thousand.group.alcovitamobile.views.main.repository.profile.ProfileRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.qr_basket.QrBasketRepository
import thousand.group.alcovitamobile.views.main.repository.qr_basket.QrBasketRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.qr_scanner.QrScannerRepository
import thousand.group.alcovitamobile.views.main.repository.qr_scanner.QrScannerRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.qr_search.QrSearchRepository
import thousand.group.alcovitamobile.views.main.repository.qr_search.QrSearchRepositoryImpl
import thousand.group.alcovitamobile.views.main.repository.search_result.SearchResultRepository
import thousand.group.alcovitamobile.views.main.repository.search_result.SearchResultRepositoryImpl

/**
 * Building this value runs none of the lambdas below. Each lambda runs once, on the first request
 * for its interface, and its result is then reused for the life of the Koin container.
 */
val mainRepModule = module {
    // The type argument of single sets the lookup key, so callers must inject MainRepository
    // itself; a request for MainRepositoryImpl would find no definition here.
    single<MainRepository> { MainRepositoryImpl(get(), get(), get()) }
    // Each get() is resolved on its own from the parameter type at its position, so the three
    // arguments may be three different dependencies, in the constructor's order.
    single<HomeRepository> { HomeRepositoryImpl(get(), get(), get()) }
    single<FavouritesRepository> { FavouritesRepositoryImpl(get(), get(), get()) }
    single<BasketRepository> { BasketRepositoryImpl(get(), get(), get()) }
    single<ProfileRepository> { ProfileRepositoryImpl(get(), get(), get()) }
    single<FilterProductsRepository> { FilterProductsRepositoryImpl(get(), get(), get()) }
    single<ProductDetailRepository> { ProductDetailRepositoryImpl(get(), get(), get()) }
    // This constructor takes four arguments, one more than the others in this block. Whatever type
    // the fourth parameter has also needs a definition, or resolution fails when this repository
    // is first requested.
    single<FormOrderRepository> { FormOrderRepositoryImpl(get(), get(), get(), get()) }
    single<InfoRepository> { InfoRepositoryImpl(get(), get(), get()) }
    single<EditProfileRepository> { EditProfileRepositoryImpl(get(), get(), get()) }
    single<InfoDetailRepository> { InfoDetailRepositoryImpl(get(), get(), get()) }
    single<BannerDetailRepository> { BannerDetailRepositoryImpl(get(), get(), get()) }
    single<QrScannerRepository> { QrScannerRepositoryImpl(get(), get(), get()) }
    single<QrBasketRepository> { QrBasketRepositoryImpl(get(), get(), get()) }
    single<QrSearchRepository> { QrSearchRepositoryImpl(get(), get(), get()) }
    // Because every binding here is a singleton, any state a repository keeps is shared by every
    // consumer that injects it, not reset per screen.
    single<SearchResultRepository> { SearchResultRepositoryImpl(get(), get(), get()) }
    single<HistoryOrderRepository> { HistoryOrderRepositoryImpl(get(), get(), get()) }
    // As with every entry in this block, a dependency that cannot be resolved shows up only at the
    // first injection of this repository, not when the module is loaded.
    single<HistoryDetailRepository> { HistoryDetailRepositoryImpl(get(),get(),get()) }
}
