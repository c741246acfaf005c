/*
 * Registers one OkHttpClient that signs each request with the stored access token, and two
 * Retrofit services built on that same client with Gson bodies and RxJava 2 calls.
 */
package thousand.group.alcovitamobile.global.di

import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import thousand.group.alcovitamobile.global.services.api_services.ServerService
import thousand.group.alcovitamobile.global.services.storage_services.LocaleStorage
import thousand.group.alcovitamobile.global_utils.services.api_services.MapServerService

/**
 * The two HTTP APIs. Their base URLs are settings: the system properties alcovita.api.url (the
 * shop API) and alcovita.maps.url (the places look-up), each ending with "/".
 */
val networkModule = module {
    single {
        val storage: LocaleStorage = get()
        // The token is read on every request rather than once, so a token saved after login
        // applies to later calls; the PREF_NO_VAL marker means no session, and the request then
        // goes out unchanged.
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = storage.getAccessToken()
                val request = chain.request()
                chain.proceed(
                    if (token == LocaleStorage.PREF_NO_VAL) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .build()
    }
    single { retrofit(get(), "alcovita.api.url").create(ServerService::class.java) }
    single { retrofit(get(), "alcovita.maps.url").create(MapServerService::class.java) }
}

/**
 * A missing setting throws IllegalStateException when Koin first creates the service that needs
 * it.
 */
private fun retrofit(client: OkHttpClient, urlSetting: String): Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty(urlSetting) ?: error("Setting $urlSetting is not set"))
    .client(client)
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
