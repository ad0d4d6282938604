/*
 * Checks mergeContinueWatching and loadContinueWatching. Merging resume items with next-up items
 * keeps the resume list first and one entry per series. Loading from the sample library still
 * returns next up when the resume request fails.
 */
package org.daldano.androidtv.ui.home

import android.content.Context
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.auth.repository.AuthenticationRepository
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.request.GetResumeItemsRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContinueWatchingTest {
	/**
	 * Item ids use high bits 0 and series ids high bits 1, so an item number and a series number
	 * never collide; a null series gives a null seriesId.
	 */
	private fun item(n: Long, type: BaseItemKind, series: Long? = null) = BaseItemDto(UUID(0, n), type = type, seriesId = series?.let { UUID(1, it) })

	@Test
	fun mergeKeepsResumeFirstAndOneEntryPerSeries() {
		val movie = item(1, BaseItemKind.MOVIE)
		val resumed = item(2, BaseItemKind.EPISODE, 9)
		val next = item(3, BaseItemKind.EPISODE, 8)
		// Trace: movie and resumed come first from the resume list. Item 4 shares series 9 with
		// resumed and is dropped. Next (series 8) is kept. Movie repeats and is dropped. Item 5
		// shares series 8 with next and is dropped.
		assertEquals(
			listOf(movie, resumed, next),
			mergeContinueWatching(listOf(movie, resumed), listOf(item(4, BaseItemKind.EPISODE, 9), next, movie, item(5, BaseItemKind.EPISODE, 8))),
		)
	}

	@Test
	fun loadKeepsTheOtherSourceWhenOneFails() {
		// The address comes from the daldano.library system property, and commit writes it
		// synchronously so it is in place before the login below.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
			.putString("server_address", System.getProperty("daldano.library")).commit()
		runBlocking {
			get<AuthenticationRepository>(AuthenticationRepository::class.java).login("demo", "demo")
			// With both sources working, the resumed film comes before the next-up episode.
			assertEquals(listOf("Orbit of Glass", "High Potential 1x2"), loadContinueWatching(get(org.daldano.sdk.api.client.ApiClient::class.java)).map { it.name })
			// An unknown library folder fails the resume request; next up still shows.
			assertEquals(listOf("High Potential 1x2"), loadContinueWatching(get(org.daldano.sdk.api.client.ApiClient::class.java), GetResumeItemsRequest(parentId = UUID.randomUUID())).map { it.name })
		}
	}
}
