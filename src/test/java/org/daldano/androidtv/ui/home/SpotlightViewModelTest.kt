package org.daldano.androidtv.ui.home

import android.content.Context
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.auth.repository.AuthenticationRepository
import org.daldano.sdk.api.client.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpotlightViewModelTest {
	@Test
	fun titlesResolveToTheirClosestMatchAndUnmatchedAreSkipped() {
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
			.putString("server_address", System.getProperty("daldano.library")).commit()
		runBlocking { get<AuthenticationRepository>(AuthenticationRepository::class.java).login("demo", "demo") }
		val model = SpotlightViewModel(get(ApiClient::class.java))
		model.load()
		repeat(100) {
			if (model.items.value.isEmpty()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() }
		}
		// Zatima, Divorced Sistas and All the Queen's Men have no match; "Equalizer" is "The Equalizer".
		assertEquals(listOf("Love Island", "Sistas", "The Oval", "Beauty in Black", "The Equalizer"), model.items.value.map { it.name })
	}
}
