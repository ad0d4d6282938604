package org.daldano.androidtv.ui.browsing

import java.io.File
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

	// Drawn after each step: Compose lays out changed content when it is drawn.
	private fun go(steps: String) = steps.split(',').forEach { host.step(it); host.screenshot(File("target/t1.png")) }

	private fun shown(name: String) = host.texts().any { it.drop(2) == name }

	@Test
	fun myListDropsAnItemToggledOff() {
		host.start()
		go("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		// Films: the newest film goes on My List.
		go("DPAD_UP,DPAD_DOWN,ENTER,DPAD_RIGHT,ENTER,BACK")
		go("DPAD_UP,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,ENTER")
		assertEquals(listOf(true, true, true), listOf("My List", "Iron Harbor", "Snow on Main Street").map(::shown))
		// Off My List for the focused first item.
		go("DPAD_RIGHT,ENTER")
		assertEquals(listOf(false, true), listOf("Iron Harbor", "Snow on Main Street").map(::shown))
	}
}
