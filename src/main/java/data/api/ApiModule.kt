package data.api

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The Koin module of the app's APIs (MeteoApplication starts Koin with it).
 */
val apiModule = module {
    single<APIExpertInterface> { APIExpert(androidContext()) }
}
