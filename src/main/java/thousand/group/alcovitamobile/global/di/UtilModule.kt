/*
 * Registers shared utilities in a Koin module: the schedulers provider and locale storage as
 * single instances, and the context-bound helpers and the receiver as factories that build a new
 * object on each request.
 */
package thousand.group.alcovitamobile.global.di

import android.content.Context
import org.koin.dsl.module
import thousand.group.alcovitamobile.global.helpers.LocaleHelper
import thousand.group.alcovitamobile.global.helpers.MessageStatusHelper
import thousand.group.alcovitamobile.global.helpers.ProgressBarHelper
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global.system.AppSchedulers
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SchedulersProvider

val utilModule = module {
    // Bound to the SchedulersProvider interface, so callers must request that type rather than
    // AppSchedulers.
    single<SchedulersProvider> { AppSchedulers() }
    single { LocaleStorage }
    // Each request must supply the Context through parametersOf(context), because the factory
    // reads it as its first parameter.
    factory { (context: Context) -> ResourceManager(context) }
    factory { (context: Context) -> MessageStatusHelper(context) }
    factory { (context: Context) -> ProgressBarHelper(context) }
    factory { (context: Context) -> LocaleHelper(context) }
    factory { GlobalReceiver() }
}
