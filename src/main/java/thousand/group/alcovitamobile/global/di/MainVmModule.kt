package thousand.group.alcovitamobile.global.di

import org.koin.androidx.viewmodel.dsl.viewModel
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

/**
 * Registers every main-screen view model with Koin. This module has to be loaded in startKoin
 * before any screen resolves one of these, or the lookup fails because no definition is found.
 */
val mainVmModule = module {

    // A viewModel definition goes through the Android ViewModel store, so each lambda runs once
    // per activity or fragment owner and its instance survives configuration changes. Every
    // constructor here takes no arguments, so a new constructor parameter needs a matching get()
    // inside its lambda.
    viewModel {
        MainViewModel()
    }

    viewModel {
        HomeViewModel()
    }

    viewModel {
        FavouritesViewModel()
    }

    viewModel {
        BasketViewModel()
    }

    viewModel {
        ProfileViewModel()
    }

    viewModel {
        ProductDetailViewModel()
    }

    viewModel {
        FormOrderViewModel()
    }

    viewModel {
        InfoViewModel()
    }

    viewModel {
        EditProfileViewModel()
    }

    viewModel {
        PhotoSelectViewModel()
    }

    viewModel {
        InfoDetailViewModel()
    }

    viewModel {
        BannerDetailViewModel()
    }

    viewModel {
        QrScannerViewModel()
    }

    viewModel {
        QrBasketViewModel()
    }

    viewModel {
        QrSearchViewModel()
    }
    viewModel {
        SearchResultViewModel()
    }
    viewModel {
        FilterProductViewModel()
    }

    viewModel {
        OfferSignUpViewModel()
    }

    viewModel {
        HistoryOrderViewModel()
    }

    viewModel {
        HistoryDetailViewModel()
    }
}
