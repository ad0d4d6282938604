/*
 * Signs in through TvHost and drives the home menu with key steps. After each entry it checks
 * which fragment fills main_container, and it checks that logout asks for confirmation first.
 * DPAD_UP opens the menu and entries are picked by counting DPAD_DOWN presses, so the tests depend
 * on the order of the menu entries. Cancelling logout keeps the session; confirming it returns to
 * the startup screen and leaves no session to restore.
 */
package org.daldano.androidtv.ui.home

import androidx.fragment.app.FragmentActivity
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
	/**
	 * After the menu opens, four DPAD_DOWN presses reach the logout entry.
	 */
	private val logout = "DPAD_UP,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,ENTER"

	/**
	 * Returns the fragment in main_container, or null if none is there.
	 */
	private fun screen() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)

	/**
	 * True only when every given name is among the shown texts once their two-character prefix is
	 * dropped.
	 */
	private fun shown(vararg names: String) = host.texts().map { it.drop(2) }.containsAll(names.toList())

	private fun signIn() {
		host.start()
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
	}

	@Test
	fun menuEntriesOpenTheirScreens() {
		signIn()
		// Two ups from the signed-in screen reach the search entry.
		host.steps("DPAD_UP,DPAD_UP,ENTER")
		assertTrue(screen() is SearchFragment)
		host.steps("BACK,DPAD_UP,ENTER")
		assertTrue(screen() is HomeRowsFragment)
		// After Back and the home entry, the fragment back stack is empty.
		assertEquals(0, (host.activity as FragmentActivity).supportFragmentManager.backStackEntryCount)
		host.steps("DPAD_UP,DPAD_DOWN,ENTER")
		assertTrue(screen() is LibraryHeroFragment && shown("Films", "Iron Harbor"))
		// A card opens its item.
		host.steps("DPAD_DOWN,ENTER")
		// The opened item's id arrives as the ItemId argument string.
		assertEquals("10000000-0000-0000-0000-000000000008", screen()!!.arguments?.getString("ItemId"))
		host.steps("BACK,BACK,DPAD_UP,DPAD_DOWN,DPAD_DOWN,ENTER")
		assertTrue(screen() is LibraryHeroFragment && shown("Series", "High Potential"))
		// Library views follow the fixed entries: index 7 is the second view.
		host.steps("BACK,DPAD_UP,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,ENTER")
		assertTrue(screen() is LibraryHeroFragment && shown("Series", "The Equalizer"))
	}

	@Test
	fun logoutAsksFirst() {
		signIn()
		val sessions = get<SessionRepository>(SessionRepository::class.java)
		host.steps(logout)
		assertTrue(shown("You will need to sign in again."))
		// Cancel has the focus.
		host.steps("ENTER")
		assertTrue(host.activity is MainActivity && !shown("You will need to sign in again."))
		// Cancelling leaves the current session in place.
		assertNotNull(sessions.currentSession.value)
		// Right moves focus from Cancel to the confirm button before Enter.
		host.steps("$logout,DPAD_RIGHT,ENTER")
		assertTrue(host.activity is StartupActivity && shown("User name"))
		// After logout, restoreSession finds nothing stored, so the session stays null.
		runBlocking { sessions.restoreSession() }
		assertNull(sessions.currentSession.value)
	}
}
