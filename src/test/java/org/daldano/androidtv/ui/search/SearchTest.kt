/*
 * Drives the search screen end to end through TvHost. Each screen test signs in with the demo
 * account, navigates straight to a search destination, then sends key events and checks the
 * outcome through the drawn texts, the Koin ApiClient or toasts. The debounce test skips the UI
 * and calls SearchViewModel directly. It advances the paused main-looper clock with pass, then
 * gives the background searches some real time to finish.
 */
package org.daldano.androidtv.ui.search

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.R
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.itemdetail.FullDetailsComposeFragment
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.model.api.AuthenticateUserByName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchTest {
	private val host = TvHost()

	private fun open(query: String?) {
		host.start()
		// Types demo into both sign-in fields and confirms, so the search screen opens in a
		// signed-in session.
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		get<NavigationRepository>(NavigationRepository::class.java).navigate(Destinations.search(query))
		// Idles the host for 2000 ms so the screen, and the search for any given query, can settle
		// before the test looks at it.
		host.idle(2000)
	}

	private fun screen() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)

	private fun texts(): List<String> {
		host.draw()
		// Each text from host.texts() begins with a two-character marker, such as the "  " or "> "
		// seen in the other tests; cutting it off lets the assertions match the plain words.
		return host.texts().map { it.substring(2) }
	}

	@Test
	fun blankShowsRecommendationsKeyboardQueryFindsItemsByKindAndOpensOne() {
		open(null)
		// With no query the screen shows the Recommended group.
		assertTrue("Recommended" in texts())
		// Down from the text field to the on-screen key D, which types "d"
		host.steps("DPAD_DOWN,ENTER")
		val texts = texts()
		assertTrue(texts.containsAll(listOf("Movies", "Red Dust Colony", "The Hollow Door", "Series", "Your Friends & Neighbors")))
		// Typing replaced the recommendations with result groups labelled by kind.
		assertTrue("Recommended" !in texts)
		// Right past the keys to the first result, which opens its details
		host.steps("DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,ENTER")
		// The cast to FullDetailsComposeFragment fails if ENTER did not open details, and the id
		// must be that of the result chosen.
		assertEquals("10000000-0000-0000-0000-000000000002", (screen() as FullDetailsComposeFragment).item.value?.id.toString())
	}

	@Test
	fun menuAndLongPressOnResultToggleMyListWithToast() {
		// The query is searched at once and the first result, Iron Harbor (in My List), selected.
		open("Iron")
		// Reads Iron Harbor's favourite flag through the Koin ApiClient, so each toggle is checked
		// against the stored data as well as the toast.
		val favorite = {
			runBlocking { get<ApiClient>(ApiClient::class.java).userLibraryApi.getItem(UUID.fromString("10000000-0000-0000-0000-000000000001")).content.userData?.isFavorite }
		}
		// MENU flips the favourite off and the long press flips it back on, so the two toggles end
		// where the test began.
		host.steps("MENU")
		assertEquals("Removed from My List", ShadowToast.getTextOfLatestToast())
		assertEquals(false, favorite())
		host.steps("longpress:DPAD_CENTER")
		assertEquals("Added to My List", ShadowToast.getTextOfLatestToast())
		assertEquals(true, favorite())
		// The long press toggled My List without opening the item's details.
		assertTrue(screen() is SearchFragment)
	}

	// Lets ms pass on the clock, then up to a second of real time for the search until done.
	private fun pass(ms: Long, done: () -> Boolean = { false }) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
		// Each of the 40 rounds checks done first, then sleeps 25 ms and runs the main-looper
		// tasks queued meanwhile, so a condition already met returns without sleeping.
		for (i in 0 until 40) {
			if (done()) return
			Thread.sleep(25)
			shadowOf(Looper.getMainLooper()).idle()
		}
	}

	@Test
	fun debouncedSearchRunsOnceForTheLastText() {
		val api = ApiClient(System.getProperty("daldano.library"))
		api.accessToken = runBlocking { api.userApi.authenticateUserByName(AuthenticateUserByName("demo", "demo")).content.accessToken }
		val model = SearchViewModel(api)
		val results = { model.searchResultsFlow.value.map { group -> group.label to group.items.map { it.name } } }
		model.searchDebounced("Iron")
		pass(300)
		model.searchDebounced("Paper")
		pass(400)
		// Iron got 300 ms and was then replaced, and 400 ms after Paper nothing has appeared. So
		// the debounce delay is over 400 ms, and the Iron search never delivered results even with
		// the real-time wait.
		assertEquals(emptyList<Any>(), results())
		// Another 300 ms, 700 in all after Paper, passes the delay, and only Paper's results
		// arrive.
		pass(300) { results().isNotEmpty() }
		assertEquals(listOf("Movies" to listOf("Paper Boats")), results())
		model.searchDebounced(" ")
		// A blank text brings back the recommendations with no clock advance, so blanks skip the
		// delay.
		pass(0) { results().singleOrNull()?.first == "Recommended" }
		assertEquals("Recommended", results().single().first)
		model.searchImmediately("zzz")
		// searchImmediately also needs no clock time; a query that matches nothing empties the
		// results.
		pass(0) { results().isEmpty() }
		assertEquals(emptyList<Any>(), results())
	}
}
