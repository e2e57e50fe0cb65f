/*
 * Sets up the app once per process: leak detection, Koin dependency injection with the
 * presentation, domain and data modules, Crashlytics crash reporting and Timber logging.
 */
package it.com.cytanor

import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.squareup.leakcanary.LeakCanary

import io.fabric.sdk.android.Fabric

import it.com.cytanor.di.dataModule
import it.com.cytanor.di.domainModule
import it.com.cytanor.di.presentationModule

import org.koin.android.ext.android.startKoin

import timber.log.Timber

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // LeakCanary runs its heap analysis in a separate process of this app; that process
        // returns here, so it skips injection, crash reporting and logging.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanary.install(this)
        startKoin(this, listOf(presentationModule, domainModule, dataModule))
        setupFabric()
        setupTimber()
    }

    private fun setupFabric() {
        val fabric = Fabric.Builder(this)
                .kits(Crashlytics())
                .debuggable(true)
                .build()
        Fabric.with(fabric)
    }

    private fun setupTimber() {
        Timber.plant(Timber.DebugTree())
    }
}
