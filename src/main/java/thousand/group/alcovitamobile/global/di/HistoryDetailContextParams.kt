/*
 * Wraps one Context as Koin definition parameters; HistoryDetailViewModelDefinition hands it to
 * Koin when resolving ResourceManager.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

class HistoryDetailContextParams(private val context: Context) :
    Function0<DefinitionParameters> {
    override fun invoke(): DefinitionParameters {
        return parametersOf(context)
    }
}
