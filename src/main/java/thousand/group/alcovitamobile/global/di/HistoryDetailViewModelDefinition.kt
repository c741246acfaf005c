/*
 * Builds a HistoryDetailViewModel for Koin. The caller's parameters supply a Context and a Bundle,
 * and the scope supplies the history detail repository, ResourceManager and GlobalReceiver. The
 * Context is also forwarded when ResourceManager is resolved, so both objects get the same one.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import android.os.Bundle

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.views.main.repository.history_detail.HistoryDetailRepository
import thousand.group.alcovitamobile.views.main.view_model.HistoryDetailViewModel

object HistoryDetailViewModelDefinition : Function2<Scope, DefinitionParameters, HistoryDetailViewModel> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): HistoryDetailViewModel {
        // The Context has to be the first parameter and the Bundle the second, because they are
        // read by position.
        val context = definitionParameters.component1<Context>()
        val bundle = definitionParameters.component2<Bundle>()

        val historyDetailRepository = scope.get<HistoryDetailRepository>()
        // HistoryDetailContextParams carries the Context into the ResourceManager definition.
        val resourceManager = scope.get<ResourceManager>(parameters = HistoryDetailContextParams(context))
        val globalReceiver = scope.get<GlobalReceiver>()

        return HistoryDetailViewModel(
            context,
            historyDetailRepository,
            resourceManager,
            globalReceiver,
            bundle
        )
    }
}
