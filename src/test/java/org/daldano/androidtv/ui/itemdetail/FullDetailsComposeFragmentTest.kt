/*
 * Signs in through TvHost and opens an item's details through NavigationRepository. It checks the
 * FullDetailsComposeFragment's seasons, episodes and My List state against the visible texts and
 * the server. One test makes two episode loads finish out of order and checks that the
 * later-started request's season stays shown.
 */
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

	/**
	 * Returns the details fragment; the cast fails if another fragment fills main_container.
	 */
	private fun open(id: UUID): FullDetailsComposeFragment {
		host.start()
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		// Navigation goes through the repository rather than key steps, and host.idle gives the
		// screen time to load.
		get<NavigationRepository>(NavigationRepository::class.java).navigate(Destinations.itemDetails(id))
		host.idle(2000)
		return (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container) as FullDetailsComposeFragment
	}

	/**
	 * Episode names among the shown texts with their two-character prefix removed; distinct drops
	 * repeated texts.
	 */
	private fun episodes() = host.texts().map { it.substring(2) }.filter { it.startsWith("High Potential ") }.distinct()

	@Test
	fun seriesShowsSeasonsAndChosenSeasonsEpisodes() {
		val details = open(UUID.fromString("20000000-0000-0000-0000-000000000010"))
		// The series' backdrop is handed to BackgroundService.
		assertTrue(get<BackgroundService>(BackgroundService::class.java).backdropUrl.value!!.endsWith("/images/backdrop-blue.png"))
		// Down from Play to the season tabs, which scrolls the seasons and episodes into view
		host.steps("DPAD_DOWN")
		assertTrue(host.texts().map { it.substring(2) }.containsAll(listOf("Seasons", "Season 1", "Season 2", "Episodes")))
		assertEquals(listOf("High Potential 1x1", "High Potential 1x2", "High Potential 1x3"), episodes())
		// Right then Enter picks Season 2 and replaces the episode list.
		host.steps("DPAD_RIGHT,ENTER")
		assertEquals(listOf("High Potential 2x1", "High Potential 2x2"), episodes())
		// Both requests wait on the client that the test holds; the JVM lets the newest waiter in first, so the first
		// season's request ends last. The second season's episodes stay.
		val api = get<ApiClient>(ApiClient::class.java)
		synchronized(api) {
			// Each call returns while the test still holds the client lock, so neither request can
			// finish inside this block.
			details.loadEpisodes(details.seasons.value[0].id)
			// The sleeps make the two requests start waiting on the lock one after the other.
			Thread.sleep(300)
			details.loadEpisodes(details.seasons.value[1].id)
			Thread.sleep(300)
		}
		// Once the lock is released, idling lets both requests finish and post their results.
		host.idle(1000)
		assertEquals(listOf("High Potential 2x1", "High Potential 2x2"), details.episodes.value.map { it.name })
	}

	@Test
	fun myListTogglesTheItemAndTheServer() {
		val id = UUID.fromString("10000000-0000-0000-0000-000000000001")
		val details = open(id)
		// Reads isFavorite straight from the server rather than from the fragment's state.
		val server = { runBlocking { get<ApiClient>(ApiClient::class.java).userLibraryApi.getItem(id).content.userData?.isFavorite } }
		// The first toggle turns the favorite off, which shows the item starts on My List; the
		// next Enter turns it back on.
		host.steps("DPAD_RIGHT,ENTER")
		assertEquals(false, details.item.value?.userData?.isFavorite)
		assertEquals(false, server())
		host.steps("ENTER")
		assertEquals(true, details.item.value?.userData?.isFavorite)
		assertEquals(true, server())
	}
}
