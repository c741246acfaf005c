package thousand.group.alcovitamobile.global.di

import thousand.group.alcovitamobile.global_utils.di.authRepModule
import thousand.group.alcovitamobile.global_utils.di.authVmModule

/**
 * Every module the app starts Koin with.
 */
val appModule = listOf(utilModule, networkModule, mainRepModule, authRepModule, mainVmModule, authVmModule)
