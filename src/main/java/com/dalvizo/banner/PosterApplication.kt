package com.dalvizo.banner

import android.app.Application
import app.viewmodel.CropViewModel
import app.viewmodel.PosterViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The app instance: starts Koin with the view models and holds the poster server address.
 */
class PosterApplication : Application() {

    /**
     * Base URL of the poster server (no trailing slash), e.g. "http://localhost:8080". It starts as
     * the string resource poster_server_url (res/values/posters.xml) and can be changed at run time:
     * a test that starts the poster server on a free loopback port sets it before the poster list
     * loads, from Java `PosterApplication.Companion.getInstance().setServerUrl("http://127.0.0.1:" + port)`.
     */
    lateinit var serverUrl: String

    override fun onCreate() {
        super.onCreate()
        instance = this
        serverUrl = getString(R.string.poster_server_url)
        // Koin's context is global to the process; a new Application in the same process (as under
        // Robolectric, one per test) replaces the previous one's.
        stopKoin()
        startKoin {
            androidContext(this@PosterApplication)
            modules(module {
                viewModel { PosterViewModel() }
                viewModel { CropViewModel(androidApplication()) }
            })
        }
    }

    /**
     * The poster server address the poster list loads from.
     */
    fun getSsh(): String = serverUrl

    companion object {
        lateinit var instance: PosterApplication
            private set
    }
}
