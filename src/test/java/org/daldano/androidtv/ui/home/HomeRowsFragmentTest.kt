/*
 * Signs in through TvHost, then inspects the HomeRowsFragment's leanback adapter and hero row
 * directly while sending keys. The first test checks row order and row contents, the My List
 * toggle on the hero, a card opening its details, and My List reloading on return. The second test
 * sends raw key events and reads selectedButton, a single integer whose range shows where focus
 * sits. Values below 20 are hero buttons, values from 20 are resume previews, and values from 100
 * are entries of the navigation list.
 */
package org.daldano.androidtv.ui.home

import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import org.daldano.androidtv.R
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.itemhandling.BaseItemDtoBaseRowItem
import org.daldano.androidtv.util.PlaybackHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HomeRowsFragmentTest {
	private val host = TvHost()

	/**
	 * The non-null assertion fails if main_container holds no fragment.
	 */
	private fun fragment() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)!!

	private fun home(): HomeRowsFragment {
		host.start()
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		return fragment() as HomeRowsFragment
	}

	/**
	 * Lists every row in the fragment's adapter in order.
	 */
	private fun HomeRowsFragment.rows() = (0 until adapter.size()).map { adapter[it] }

	/**
	 * Returns the item names of the first ListRow whose header matches. It throws if no row
	 * matches or if a card is not a BaseItemDtoBaseRowItem.
	 */
	private fun HomeRowsFragment.names(header: String) = rows().filterIsInstance<ListRow>().first { it.headerItem.name == header }.adapter
		.let { adapter -> (0 until adapter.size()).map { (adapter[it] as BaseItemDtoBaseRowItem).baseItem?.name } }

	@Test
	fun homeShowsRowsInOrderAndOpensAndTogglesItems() {
		val home = home()
		assertEquals(
			listOf("HeroRow", "Continue Watching", "SpotlightRow", "New Movies", "New Series", "Drama", "LiveTvChannelsRow", "Action", "Horror", "Sci-Fi", "Kids", "Christmas", "My List"),
			home.rows().map { (it as? ListRow)?.headerItem?.name ?: it.javaClass.simpleName },
		)
		// Only the first two hero items are checked.
		assertEquals(listOf("High Potential", "Your Friends & Neighbors"), home.heroViewModel.items.value.take(2).map { it.name })
		assertEquals(listOf("Orbit of Glass", "High Potential 1x2"), home.names("Continue Watching"))
		assertEquals(listOf("Iron Harbor"), home.names("My List"))

		// My List on the hero, then a Continue Watching card opens its details.
		host.steps("DPAD_RIGHT,ENTER")
		assertTrue(home.heroViewModel.items.value[0].userData!!.isFavorite)
		host.steps("DPAD_DOWN,ENTER")
		assertEquals("10000000-0000-0000-0000-000000000003", fragment().arguments?.getString("ItemId"))

		// Back home, the rows that follow the user's state are loaded again.
		host.step("BACK")
		// Back returns the same fragment instance, so the updated My List below comes from that
		// instance.
		assertEquals(home, fragment())
		// High Potential now leads My List after the toggle on the hero.
		assertEquals(listOf("High Potential", "Iron Harbor"), home.names("My List"))
	}

	@Test
	fun heroKeysMoveWithinTheirBounds() {
		val row = home().heroRow
		// Sends each key as a down and up pair, idles the main looper after each key, then returns
		// the selected button.
		fun at(vararg keys: Int): Int {
			keys.forEach { code ->
				listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { host.activity!!.dispatchKeyEvent(KeyEvent(it, code)) }
				shadowOf(Looper.getMainLooper()).idle()
			}
			return row.selectedButton.value
		}
		// The navigation list opens at Home, stops at its first and last entries and closes back to Play.
		assertEquals(101, at(KEYCODE_DPAD_UP))
		assertEquals(100, at(KEYCODE_DPAD_UP))
		assertEquals(0, at(KEYCODE_DPAD_UP))
		// Twelve downs run past the list, so selection stops at 100 plus the last index, and Left
		// leaves it there.
		assertEquals(100 + row.navigationItems.value.lastIndex, at(KEYCODE_DPAD_UP, *IntArray(12) { KEYCODE_DPAD_DOWN }, KEYCODE_DPAD_LEFT))
		assertEquals(0, at(KEYCODE_DPAD_RIGHT))
		// Starting from 0, five rights stop at 3, the last hero button.
		assertEquals(3, at(*IntArray(5) { KEYCODE_DPAD_RIGHT }))
		// Next wraps from the last item to the first.
		at(KEYCODE_ENTER)
		assertEquals(1, row.index.value)
		row.index.value = row.items.value.lastIndex
		at(KEYCODE_ENTER)
		assertEquals(0, row.index.value)
		// Resume previews stop at the first and at the last one (two here), whose Enter plays it.
		row.selectedButton.value = 20
		assertEquals(20, at(KEYCODE_DPAD_LEFT))
		// Starting from 20, four rights stop at 21, so Enter plays the second preview.
		assertEquals(21, at(*IntArray(4) { KEYCODE_DPAD_RIGHT }, KEYCODE_ENTER))
		// Gives playback time to set the now-playing item.
		host.idle(1500)
		assertEquals("High Potential 1x2", get<PlaybackHelper>(PlaybackHelper::class.java).nowPlaying.value?.name)
	}
}
