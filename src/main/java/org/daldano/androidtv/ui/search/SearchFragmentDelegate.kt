/*
 * Holds the leanback state for the search results: one row of poster cards per result group, a
 * click listener that opens an item's details, and the last selected item. showResults replaces
 * all rows on each call.
 */
package org.daldano.androidtv.ui.search

import android.content.Context
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import org.daldano.androidtv.constant.ImageType
import org.daldano.androidtv.ui.itemhandling.BaseItemDtoBaseRowItem
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.androidtv.ui.presentation.CardPresenter
import org.daldano.androidtv.ui.presentation.CustomListRowPresenter

class SearchFragmentDelegate(
	private val context: Context,
	private val navigationRepository: NavigationRepository,
) {
	/**
	 * One presenter, shared by every row: 150 dp posters with the title under them.
	 */
	private val cardPresenter = CardPresenter(true, ImageType.POSTER, 150, false)

	val rowsAdapter = ArrayObjectAdapter(CustomListRowPresenter())

	var selectedItem: BaseItemDtoBaseRowItem? = null
		private set

	val onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
		val baseItem = (item as? BaseItemDtoBaseRowItem)?.baseItem ?: return@OnItemViewClickedListener
		navigationRepository.navigate(Destinations.itemDetails(baseItem.id))
	}

	/**
	 * Selecting any other kind of item resets selectedItem to null.
	 */
	val onItemViewSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
		selectedItem = item as? BaseItemDtoBaseRowItem
	}

	fun showResults(results: List<SearchResultGroup>) {
		rowsAdapter.clear()
		results.forEachIndexed { index, group ->
			val adapter = ArrayObjectAdapter(cardPresenter)
			adapter.addAll(0, group.items.map { BaseItemDtoBaseRowItem(it) })
			// The header id is the group's position in the list.
			rowsAdapter.add(ListRow(HeaderItem(index.toLong(), group.label), adapter))
		}
	}
}
