/*
 * Checks sign-in and its persistence across starts. A wrong password keeps StartupActivity with an
 * error, and the right one opens MainActivity. A fresh TvHost then restores the stored session,
 * and after the stored token is replaced by "stale" the next start shows the sign-in form again.
 * The steps share stored preferences, so their order matters.
 */
package org.daldano.androidtv.ui.startup

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.browsing.MainActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartupActivityTest {
	@Test
	fun signInIsRestoredOnTheNextStart() {
		val host = TvHost()
		host.start()
		// The password field gets dem, one letter short, so the first attempt fails.
		host.steps("ENTER,text:demo,DPAD_DOWN,text:dem,DPAD_DOWN,ENTER")
		assertTrue(host.activity is StartupActivity)
		assertTrue("  Unable to sign in" in host.texts())
		// Goes back up to the password field to append the missing o, then signs in again.
		host.steps("DPAD_UP,text:o,DPAD_DOWN,ENTER")
		assertTrue(host.activity is MainActivity)

		// As in a new process: only the stored session is left.
		val sessions = get<SessionRepository>(SessionRepository::class.java)
		runBlocking { sessions.restoreSession(destroyOnly = true) }
		assertNull(sessions.currentSession.value)
		assertTrue(TvHost().apply { start() }.activity is MainActivity)

		// A stored session whose token no longer works counts as none.
		RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
			.putString("access_token", "stale").commit()
		val next = TvHost().apply { start() }
		assertTrue(next.activity is StartupActivity && "  User name" in next.texts())
		assertNull(sessions.currentSession.value)
	}
}
