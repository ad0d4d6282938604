/*
 * Inflates several view bindings in a Robolectric activity and checks that the full details
 * binding reacts to the user and the now-playing item held in Koin. Each state change is followed
 * by idling the main looper, so posted updates land before the asserts. Clicks on the row
 * binding's summary text then switch its line limit.
 */
package org.daldano.androidtv.databinding

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import java.util.UUID
import org.daldano.androidtv.auth.repository.UserRepository
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.UserDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
	@Test
	fun bindingsInflateAndTheirViewsShowTheirState() {
		// setupActivity takes the activity through create, start and resume, so its inflater is
		// ready for the layouts below.
		val activity = Robolectric.setupActivity(ComponentActivity::class.java)
		val inflater = activity.layoutInflater
		// These three bindings are only inflated: the test passes for them as long as inflation
		// throws nothing.
		FragmentUserLoginBinding.inflate(inflater)
		LbPlaybackTransportControlsRowBinding.inflate(inflater)
		TextUnderButtonBinding.inflate(inflater)
		val row = ViewRowDetailsBinding.inflate(inflater)
		val details = FragmentFullDetailsBinding.inflate(inflater)
		// The details root is placed in a live view hierarchy before the user and playback state
		// change.
		activity.setContentView(details.root)
		get<UserRepository>(UserRepository::class.java).setCurrentUser(UserDto(UUID.randomUUID(), "demo"))
		// Runs the main-looper work queued by setting the user before the clock is read.
		shadowOf(Looper.getMainLooper()).idle()
		// The clock shows the current user's name; nothing plays, so now playing is gone
		assertEquals("demo", (details.fdClock.getChildAt(1) as TextView).text)
		assertEquals(View.GONE, details.npBug.visibility)
		get<PlaybackHelper>(PlaybackHelper::class.java).setNowPlaying(BaseItemDto(UUID.randomUUID(), "Paper Boats", type = BaseItemKind.MOVIE))
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals(View.VISIBLE, details.npBug.visibility)
		assertEquals("Paper Boats", details.npBug.text)
		// Clicks toggle the summary between unbounded lines (Int.MAX_VALUE) and three, so a second
		// click restores the three-line limit.
		row.fdSummaryText.performClick()
		assertEquals(Int.MAX_VALUE, row.fdSummaryText.maxLines)
		row.fdSummaryText.performClick()
		assertEquals(3, row.fdSummaryText.maxLines)
	}
}
