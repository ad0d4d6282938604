/*
 * Exercises the item detail presenters and the season, episode, trailer and similar-item loaders
 * against the sample library named by the daldano.library property. Each test signs in its own
 * ApiClient. Presenters are bound by hand into views attached to a Robolectric activity. pass
 * advances the main looper and real time together, so image loads and posted updates can finish.
 */
package org.daldano.androidtv.ui.itemdetail

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.R
import org.daldano.androidtv.ui.AsyncImageView
import org.daldano.androidtv.ui.TextUnderButton
import org.daldano.androidtv.ui.home.loadEpisodes
import org.daldano.androidtv.ui.home.loadLocalTrailers
import org.daldano.androidtv.ui.home.loadSeasons
import org.daldano.androidtv.ui.home.loadSimilarItems
import org.daldano.androidtv.util.ImageHelper
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.model.api.AuthenticateUserByName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ItemDetailPartsTest {
	@get:Rule val folder = TemporaryFolder()
	private val sample = System.getProperty("daldano.library")

	/**
	 * Builds a client for the path and stores the access token returned by signing in as demo.
	 */
	private fun signIn(path: String) = ApiClient(path).apply {
		accessToken = runBlocking { userApi.authenticateUserByName(AuthenticateUserByName("demo", "demo")).content.accessToken }
	}

	/**
	 * Fetches one item by id string; it throws if the string does not parse as a UUID.
	 */
	private fun ApiClient.item(id: String) = runBlocking { userLibraryApi.getItem(UUID.fromString(id)).content }

	/**
	 * Splits the wait into ten slices, each advancing the main-looper clock and sleeping the same
	 * real time; the default 500 ms gives ten 50 ms slices.
	 */
	private fun pass(ms: Long = 500) = repeat(10) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10))
		Thread.sleep(ms / 10)
	}

	@Test
	fun logoRowShowsItsItemsLogoOrItsParents() {
		// The logo URL asserted below lies under the sample folder, so the shared client is
		// pointed there first.
		get<ApiClient>(ApiClient::class.java).baseUrl = sample
		val api = signIn(sample)
		// An episode has no logo of its own: its series' logo is shown
		val episode = api.item("40000000-0000-0000-0000-000000000111")
		assertEquals(File(sample, "images/logo-white.png").toURI().toString(), get<ImageHelper>(ImageHelper::class.java).getLogoImageUrl(episode, 1000))
		val presenter = LogoRowPresenter()
		val activity = Robolectric.setupActivity(ComponentActivity::class.java)
		// The holder is created with a detached FrameLayout as parent, and its view then becomes
		// the content view.
		val holder = presenter.onCreateViewHolder(FrameLayout(activity))
		activity.setContentView(holder.view)
		presenter.onBindViewHolder(holder, LogoRow(episode))
		pass(2000)
		// The logo image is the first child of the row view.
		val logo = (holder.view as ViewGroup).getChildAt(0) as AsyncImageView
		assertNotNull(logo.drawable)
		// A person has no logo and no parent: the image is cleared
		presenter.onBindViewHolder(holder, LogoRow(api.item("50000000-0000-0000-0000-000000000001")))
		// Binding the new row clears the drawable at once, with no pass in between.
		assertNull(logo.drawable)
	}

	/**
	 * Collects every TextUnderButton in the tree depth-first in child order, the order the asserts
	 * index into.
	 */
	private fun tabs(view: View): List<TextUnderButton> = when (view) {
		is TextUnderButton -> listOf(view)
		is ViewGroup -> (0 until view.childCount).flatMap { tabs(view.getChildAt(it)) }
		else -> emptyList()
	}

	@Test
	fun seasonTabClickSelectsItAndCallsBack() {
		val api = signIn(sample)
		val seasons = listOf(api.item("30000000-0000-0000-0000-000000000011"), api.item("30000000-0000-0000-0000-000000000012"))
		val activity = Robolectric.setupActivity(ComponentActivity::class.java)
		// also hands the new layout to setContentView and keeps it as the parent.
		val parent = FrameLayout(activity).also(activity::setContentView)
		val chosen = mutableListOf<Int>()
		val row = SeasonTabsRow(seasons) { chosen += it }
		val presenter = SeasonTabsRowPresenter()
		val holder = presenter.onCreateViewHolder(parent)
		parent.addView(holder.view)
		presenter.onBindViewHolder(holder, row)
		pass()
		val tabs = tabs(parent)
		// The first tab starts activated.
		assertEquals(listOf(true, false), tabs.map { it.isActivated })
		tabs[1].performClick()
		pass()
		assertEquals(listOf(1), chosen)
		// The click updates the row's selectedIndex as well as calling back.
		assertEquals(1, row.selectedIndex.value)
		assertEquals(listOf(false, true), tabs.map { it.isActivated })
		// Rebound to another row, the tabs show that row's seasons and select in it.
		val other = SeasonTabsRow(seasons.reversed()) { chosen += 10 + it }
		// Unbinding first detaches the holder from the first row before the new row is bound.
		presenter.onUnbindViewHolder(holder)
		presenter.onBindViewHolder(holder, other)
		pass()
		assertEquals(listOf("Season 2", "1"), tabs(parent).map { it.findViewById<TextView>(R.id.label)!!.text.toString() })
		tabs(parent)[1].performClick()
		pass()
		// Clicking the second tab of the other row passes 1, recorded as 11.
		assertEquals(listOf(1, 11), chosen)
		// Only the other row's selection changed; the first row still holds 1.
		assertEquals(1 to 1, row.selectedIndex.value to other.selectedIndex.value)
	}

	@Test
	fun loadersAndFetchersReadTheLibrary() = runBlocking {
		// The sample library with two specials seasons, one numbered 0 and one without a number
		val special = """{"id":"30000000-0000-0000-0000-00000000001%d","name":"Specials %<d","type":"Season","parentId":"20000000-0000-0000-0000-000000000010"%s},"""
		// Both entries go at the front of the items array in the copy held in the temporary
		// folder.
		File(folder.root, "library.json").writeText(File(sample, "library.json").readText()
			.replaceFirst("\"items\":[", "\"items\":[" + special.format(8, ",\"indexNumber\":0") + special.format(9, "")))
		val api = signIn(folder.root.path)
		val series = api.item("20000000-0000-0000-0000-000000000010")
		val seasons = loadSeasons(api, series.id)
		// Specials 9, with no number, comes before Specials 8, numbered 0, and both come before
		// the numbered seasons.
		assertEquals(listOf("Specials 9", "Specials 8", "Season 1", "Season 2"), seasons.map { it.name })
		// fetchSeasons leaves out both specials, unlike loadSeasons.
		assertEquals(listOf("Season 1", "Season 2"), fetchSeasons(series, lazyOf(api)).map { it.name })
		// seasons[2] is Season 1 in the loadSeasons order above, and seasons[3] is Season 2.
		assertEquals(listOf("High Potential 1x1", "High Potential 1x2", "High Potential 1x3"), fetchEpisodes(seasons[2], lazyOf(api)).map { it.name })
		assertEquals(listOf("High Potential 2x1", "High Potential 2x2"), loadEpisodes(api, series.id, seasons[3].id).map { it.name })
		assertEquals(listOf("High Potential Trailer"), loadLocalTrailers(api, series.id).map { it.name })
		// Only the number of similar items is checked.
		assertEquals(6, loadSimilarItems(api, series.id).size)
	}
}
