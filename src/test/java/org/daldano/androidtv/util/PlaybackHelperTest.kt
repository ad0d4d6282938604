/*
 * Tests PlaybackHelper, taken from Koin, by signing in and playing items either from the home
 * screen or through retrieveAndPlay. Each check pairs the file name of the stream held by the
 * PlayerFragment's player with the name the helper reports as now playing. The play helper steps
 * back afterwards, so the next call starts from home again.
 */
package org.daldano.androidtv.util

import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import java.util.UUID
import org.daldano.androidtv.R
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.home.HomeRowsFragment
import org.daldano.androidtv.ui.playback.PlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlaybackHelperTest {
	private val host = TvHost()
	private val helper get() = get<PlaybackHelper>(PlaybackHelper::class.java)

	private fun fragment() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)!!

	private fun signIn() {
		host.start()
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
	}

	// The player's current stream and what the helper says is playing.
	private fun playing(): Pair<String, String?> {
		val player = ((fragment() as PlayerFragment).view as PlayerView).player!!
		// The last path segment of the stream URI, for example episode.wav, shows which media file
		// is playing.
		return player.currentMediaItem!!.localConfiguration!!.uri.toString().substringAfterLast('/') to helper.nowPlaying.value?.name
	}

	// Plays the item from home, reads what plays, and goes back.
	private fun play(id: String, shuffle: Boolean = false): Pair<String, String?> {
		helper.retrieveAndPlay(UUID.fromString(id), shuffle, host.activity!!)
		host.idle(1500)
		return playing().also { host.step("BACK") }
	}

	@Test
	fun heroPlayOnASeriesPlaysItsNextEpisodeUntilBack() {
		signIn()
		host.step("ENTER")
		// ENTER on home plays the series' next episode, here 1x2.
		assertEquals("episode.wav" to "High Potential 1x2", playing())
		host.step("BACK")
		assertTrue(fragment() is HomeRowsFragment)
		// Leaving the player clears nowPlaying.
		assertNull(helper.nowPlaying.value)
	}

	@Test
	fun retrieveAndPlayPicksWhatToPlay() {
		signIn()
		assertEquals("movie.wav" to "Iron Harbor", play("10000000-0000-0000-0000-000000000001"))
		// A season with no episode played starts at its first.
		assertEquals("episode.wav" to "Love Island 1x1", play("30000000-0000-0000-0000-000000000031"))
		// Shuffle queues all of the series' episodes.
		play("20000000-0000-0000-0000-000000000010", shuffle = true)
		// Sorted because the shuffle order varies; the queue should hold three episodes of season
		// 1 and two of season 2.
		assertEquals((1..3).map { "High Potential 1x$it" } + (1..2).map { "High Potential 2x$it" }, helper.queue.value.map { it.first.name!! }.sorted())
		// An unknown item plays nothing.
		val queue = helper.queue.value
		helper.retrieveAndPlay(UUID.randomUUID(), false, host.activity!!)
		host.idle(1500)
		assertEquals("Unable to play", ShadowToast.getTextOfLatestToast())
		assertEquals(queue, helper.queue.value)
	}
}
