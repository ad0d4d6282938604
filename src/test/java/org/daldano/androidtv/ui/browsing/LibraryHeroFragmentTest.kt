package org.daldano.androidtv.ui.browsing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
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

	// As in HomeMenuTest: lets Compose recompose after a test that ended with Compose work queued.
	private fun resumeCompose() = AndroidUiDispatcher.Main[ContinuationInterceptor]!!.let { d ->
		val field = { name: String -> d.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(d) }
		(field("choreographer") as Choreographer).postFrameCallback(field("dispatchCallback") as Choreographer.FrameCallback)
	}

	// Drawn after each step: Compose lays out changed content when it is drawn.
	private fun go(steps: String) = steps.split(',').forEach {
		host.step(it)
		host.activity?.window?.decorView?.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) }
	}

	private fun shown(name: String) = host.texts().any { it.drop(2) == name }

	@Test
	fun myListDropsAnItemToggledOff() {
		resumeCompose()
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
