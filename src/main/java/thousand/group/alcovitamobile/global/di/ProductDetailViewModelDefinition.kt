/*
 * Koin invokes this object to produce a ProductDetailViewModel: the Context and saved state come
 * from the injection call, and the remaining dependencies are resolved from the scope.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import thousand.group.alcovitamobile.views.main.view_model.ProductDetailViewModel

internal object ProductDetailViewModelDefinition : Function2<Scope, DefinitionParameters, ProductDetailViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProductDetailViewModel {
        // Both values are taken by position from the parameters, so the Context must precede the
        // saved-state Bundle.
        val (context: Context, savedInstanceState: Bundle) = parameters
        // Every scope.get() is typed by the argument it fills, and only the dependency in the
        // third slot is resolved with this Context passed on as its parameter.
        return ProductDetailViewModel(
            context,
            scope.get(),
            scope.get { parametersOf(context) },
            scope.get(),
            savedInstanceState
        )
    }

}
