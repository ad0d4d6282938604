/*
 * Drives the app with TvHost key steps to sign in, add a film to My List and take it off again,
 * reading the visible texts after each step.
 */
package org.daldano.androidtv.ui.browsing

import org.daldano.androidtv.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LibraryHeroFragmentTest {
	private val host = TvHost()

	/**
	 * Host texts carry a two-character prefix before the shown name, so it is dropped before
	 * comparing.
	 */
	private fun shown(name: String) = host.texts().any { it.drop(2) == name }

	@Test
	fun myListDropsAnItemToggledOff() {
		host.start()
		// Enter, type demo, move down, type demo again, move down and Enter: the sign-in sequence
		// these tests share.
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		// Films: the newest film goes on My List.
		host.steps("DPAD_UP,DPAD_DOWN,ENTER,DPAD_RIGHT,ENTER,BACK")
		host.steps("DPAD_UP,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,ENTER")
		assertEquals(listOf(true, true, true), listOf("My List", "Iron Harbor", "Snow on Main Street").map(::shown))
		// Off My List for the focused first item.
		host.steps("DPAD_RIGHT,ENTER")
		// Only Iron Harbor leaves; Snow on Main Street is still shown.
		assertEquals(listOf(false, true), listOf("Iron Harbor", "Snow on Main Street").map(::shown))
	}
}
