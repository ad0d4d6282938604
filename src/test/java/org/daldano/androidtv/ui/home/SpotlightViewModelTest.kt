/*
 * Loads a SpotlightViewModel against the sample library and checks which titles it resolves. It
 * does this first with the library as shipped, then with a copy of library.json rewritten in a
 * temporary folder. load returns before its items arrive, so results are polled with sleeps and
 * main-looper idling.
 */
package org.daldano.androidtv.ui.home

import android.content.Context
import android.os.Looper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.auth.repository.AuthenticationRepository
import org.daldano.sdk.api.client.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpotlightViewModelTest {
	@get:Rule val folder = TemporaryFolder()

	/**
	 * Polls up to 100 times, sleeping 50 ms and idling the main looper while the items are empty.
	 * That is about five seconds at most, and an empty list is returned as it stands.
	 */
	private fun names(api: ApiClient): List<String?> {
		val model = SpotlightViewModel(api)
		model.load()
		repeat(100) {
			if (model.items.value.isEmpty()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() }
		}
		return model.items.value.map { it.name }
	}

	@Test
	fun titlesResolveToTheirClosestMatchAndUnmatchedAreSkipped() {
		val sample = System.getProperty("daldano.library")
		// commit stores the server address synchronously before the login below.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
			.putString("server_address", sample).commit()
		runBlocking { get<AuthenticationRepository>(AuthenticationRepository::class.java).login("demo", "demo") }
		val api = get<ApiClient>(ApiClient::class.java)
		// Zatima, Divorced Sistas and All the Queen's Men have no match; "Equalizer" is "The Equalizer".
		assertEquals(listOf("Love Island", "Sistas", "The Oval", "Beauty in Black", "The Equalizer"), names(api))
		// Without "Sistas", that title finds "Divorced Sistas", which its own title finds again: it is shown once.
		File(folder.root, "library.json").writeText(File(sample, "library.json").readText().replace("\"name\":\"Sistas\"", "\"name\":\"Divorced Sistas\""))
		// Pointing baseUrl at the temporary folder makes the next load read the rewritten copy.
		api.baseUrl = folder.root.path
		assertEquals(listOf("Love Island", "Divorced Sistas", "The Oval", "Beauty in Black", "The Equalizer"), names(api))
	}
}
