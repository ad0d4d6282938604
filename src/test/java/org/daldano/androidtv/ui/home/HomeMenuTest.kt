package org.daldano.androidtv.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.browsing.LibraryHeroFragment
import org.daldano.androidtv.ui.browsing.MainActivity
import org.daldano.androidtv.ui.search.SearchFragment
import org.daldano.androidtv.ui.startup.StartupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HomeMenuTest {
	private val host = TvHost()
	private val logout = "DPAD_UP,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,ENTER"

	// A test that ended with Compose work queued leaves the shared AndroidUiDispatcher waiting for a message the
	// looper reset dropped; a frame on its callback lets Compose recompose. (Belongs in TvHost.start().)
	private fun resumeCompose() = AndroidUiDispatcher.Main[ContinuationInterceptor]!!.let { d ->
		val field = { name: String -> d.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(d) }
		(field("choreographer") as Choreographer).postFrameCallback(field("dispatchCallback") as Choreographer.FrameCallback)
	}

	// Drawn after each step: Compose lays out changed content when it is drawn.
	private fun go(steps: String) = steps.split(',').forEach {
		host.step(it)
		host.activity?.window?.decorView?.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) }
	}

	private fun screen() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)

	private fun shown(vararg names: String) = host.texts().map { it.drop(2) }.containsAll(names.toList())

	private fun signIn() {
		resumeCompose()
		host.start()
		go("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
	}

	@Test
	fun menuEntriesOpenTheirScreens() {
		signIn()
		go("DPAD_UP,DPAD_UP,ENTER")
		assertTrue(screen() is SearchFragment)
		go("BACK,DPAD_UP,ENTER")
		assertTrue(screen() is HomeRowsFragment)
		assertEquals(0, (host.activity as FragmentActivity).supportFragmentManager.backStackEntryCount)
		go("DPAD_UP,DPAD_DOWN,ENTER")
		assertTrue(screen() is LibraryHeroFragment && shown("Films", "Iron Harbor"))
		// A card opens its item.
		go("DPAD_DOWN,ENTER")
		assertEquals("10000000-0000-0000-0000-000000000008", screen()!!.arguments?.getString("ItemId"))
		go("BACK,BACK,DPAD_UP,DPAD_DOWN,DPAD_DOWN,ENTER")
		assertTrue(screen() is LibraryHeroFragment && shown("Series", "High Potential"))
		// Library views follow the fixed entries: index 7 is the second view.
		go("BACK,DPAD_UP,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,ENTER")
		assertTrue(screen() is LibraryHeroFragment && shown("Series", "The Equalizer"))
	}

	@Test
	fun logoutAsksFirst() {
		signIn()
		val sessions = get<SessionRepository>(SessionRepository::class.java)
		go(logout)
		assertTrue(shown("You will need to sign in again."))
		// Cancel has the focus.
		go("ENTER")
		assertTrue(host.activity is MainActivity && !shown("You will need to sign in again."))
		assertNotNull(sessions.currentSession.value)
		go("$logout,DPAD_RIGHT,ENTER")
		assertTrue(host.activity is StartupActivity && shown("User name"))
		runBlocking { sessions.restoreSession() }
		assertNull(sessions.currentSession.value)
	}
}
