/*
 * On launch, plants Timber's debug tree in debug builds only, then starts Koin with the
 * application context and the bindings in appModule.
 */
package org.daldano.androidtv

import android.app.Application
import org.daldano.androidtv.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class DaldanoApplication : Application() {
	override fun onCreate() {
		super.onCreate()
		if (BuildConfig.DEBUG) Timber.plant(Timber.DebugTree())
		// Robolectric creates an application per test in one process.
		stopKoin()
		startKoin {
			androidContext(this@DaldanoApplication)
			modules(appModule)
		}
	}
}
