/*
 * Tells Koin how to build every view model of the main screens, so screens request them by type
 * instead of constructing them. Seven are built inline: MainViewModel takes only a Context, and
 * six others take a Context and a Bundle from the parameters the requesting screen passes. The
 * other thirteen are delegated to separate definition objects. Callers must pass those parameters
 * in the declared order, context first, because the lambdas destructure them by position.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import thousand.group.alcovitamobile.views.main.view_model.BannerDetailViewModel
import thousand.group.alcovitamobile.views.main.view_model.BasketViewModel
import thousand.group.alcovitamobile.views.main.view_model.EditProfileViewModel
import thousand.group.alcovitamobile.views.main.view_model.FavouritesViewModel
import thousand.group.alcovitamobile.views.main.view_model.FilterProductViewModel
import thousand.group.alcovitamobile.views.main.view_model.FormOrderViewModel
import thousand.group.alcovitamobile.views.main.view_model.HistoryDetailViewModel
import thousand.group.alcovitamobile.views.main.view_model.HistoryOrderViewModel
import thousand.group.alcovitamobile.views.main.view_model.HomeViewModel
import thousand.group.alcovitamobile.views.main.view_model.InfoDetailViewModel
import thousand.group.alcovitamobile.views.main.view_model.InfoViewModel
import thousand.group.alcovitamobile.views.main.view_model.MainViewModel
import thousand.group.alcovitamobile.views.main.view_model.OfferSignUpViewModel
import thousand.group.alcovitamobile.views.main.view_model.PhotoSelectViewModel
import thousand.group.alcovitamobile.views.main.view_model.ProductDetailViewModel
import thousand.group.alcovitamobile.views.main.view_model.ProfileViewModel
import thousand.group.alcovitamobile.views.main.view_model.QrBasketViewModel
import thousand.group.alcovitamobile.views.main.view_model.QrScannerViewModel
import thousand.group.alcovitamobile.views.main.view_model.QrSearchViewModel
import thousand.group.alcovitamobile.views.main.view_model.SearchResultViewModel

val mainVmModule = module {

    // A viewModel definition goes through the Android ViewModel store, so each lambda runs once
    // per activity or fragment owner and its instance survives configuration changes.
    // The same context is forwarded through parametersOf to one dependency; the other get() calls
    // resolve without parameters.
    viewModel { (context: Context) ->
        MainViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get()
        )
    }

    // Unlike the other inline blocks, the context-parameterised dependency fills the second
    // constructor slot here and only one plain get() follows, so this constructor gets four
    // arguments rather than five. The bundle is handed through as the last argument.
    viewModel { (context: Context, bundle: Bundle) ->
        PhotoSelectViewModel(
            context,
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    // Must be requested with parametersOf(context, bundle): if a screen passes only a context,
    // destructuring the second parameter fails when the view model is resolved, not at compile
    // time.
    viewModel { (context: Context, bundle: Bundle) ->
        InfoDetailViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    // Same argument layout as InfoDetailViewModel: three resolved dependencies sit between context
    // and bundle, and only the middle one receives the context.
    viewModel { (context: Context, bundle: Bundle) ->
        BannerDetailViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    viewModel { (context: Context, bundle: Bundle) ->
        QrScannerViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    // Each get() takes the type to resolve from the constructor parameter it fills, so reordering
    // that constructor's parameters changes which definitions are looked up here.
    viewModel { (context: Context, bundle: Bundle) ->
        QrBasketViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    viewModel { (context: Context, bundle: Bundle) ->
        QrSearchViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    // The other view models are built by their own definition objects.
    viewModel(definition = HomeViewModelDefinition)
    // Each registration is keyed by the view model type it produces, so the order of these lines
    // does not change which instance a screen receives.
    viewModel(definition = FavouritesViewModelDefinition)
    viewModel(definition = BasketViewModelDefinition)
    viewModel(definition = ProfileViewModelDefinition)
    viewModel(definition = ProductDetailViewModelDefinition)
    viewModel(definition = FormOrderViewModelDefinition)
    viewModel(definition = InfoViewModelDefinition)
    viewModel(definition = EditProfileViewModelDefinition)
    viewModel(definition = SearchResultViewModelDefinition)
    viewModel(definition = FilterProductViewModelDefinition)
    viewModel(definition = OfferSignUpViewModelDefinition)
    viewModel(definition = HistoryOrderViewModelDefinition)
    viewModel(definition = HistoryDetailViewModelDefinition)
}
