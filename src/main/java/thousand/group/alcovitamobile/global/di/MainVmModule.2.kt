package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

import thousand.group.alcovitamobile.views.main.view_model.BannerDetailViewModel
import thousand.group.alcovitamobile.views.main.view_model.InfoDetailViewModel
import thousand.group.alcovitamobile.views.main.view_model.MainViewModel
import thousand.group.alcovitamobile.views.main.view_model.PhotoSelectViewModel
import thousand.group.alcovitamobile.views.main.view_model.QrBasketViewModel
import thousand.group.alcovitamobile.views.main.view_model.QrScannerViewModel
import thousand.group.alcovitamobile.views.main.view_model.QrSearchViewModel

/**
 * Each definition reads its parameters by position, so callers must pass them in the order shown:
 * the context first, then the bundle.
 */
val mainVmModule = module {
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

    // The bundle reaches the view model only when it is first created; a later request from the
    // same owner returns the existing instance.
    viewModel { (context: Context, bundle: Bundle) ->
        PhotoSelectViewModel(
            context,
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

    viewModel { (context: Context, bundle: Bundle) ->
        InfoDetailViewModel(
            context,
            get(),
            get() { parametersOf(context) },
            get(),
            bundle
        )
    }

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
}
