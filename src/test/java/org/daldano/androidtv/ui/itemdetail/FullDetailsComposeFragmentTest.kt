package org.daldano.androidtv.ui.itemdetail

import androidx.fragment.app.FragmentActivity
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.R
import org.daldano.androidtv.data.service.BackgroundService
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class FullDetailsComposeFragmentTest {
	private val host = TvHost()

	private fun open(id: String): FullDetailsComposeFragment {
		host.start()
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		get<NavigationRepository>(NavigationRepository::class.java).navigate(Destinations.itemDetails(UUID.fromString(id)))
		host.idle(2000)
		return (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container) as FullDetailsComposeFragment
	}

	@Test
	fun seriesShowsSeasonsAndChosenSeasonsEpisodes() {
		val details = open("20000000-0000-0000-0000-000000000010")
		println(host.texts())
		host.steps("DPAD_DOWN")
		println(host.texts())
		host.steps("DPAD_RIGHT,ENTER")
		println(host.texts())
		println(details.episodes.value.map { it.name })
		println(get<BackgroundService>(BackgroundService::class.java).backdropUrl.value)
	}

	@Test
	fun myListToggles() {
		val details = open("10000000-0000-0000-0000-000000000001")
		println(host.texts())
		host.steps("DPAD_RIGHT,ENTER")
		println(host.texts())
		println(details.item.value?.userData)
	}
}
