/*
 * Builds home rows of new movies, new series or one genre, each filled by an ItemRowAdapter when
 * the row is added. The loader asks for at most ROW_LIMIT movies or series, newest created first.
 * The load starts right after the row's ListRow is added to the rows adapter.
 */
package org.daldano.androidtv.ui.home

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import kotlinx.coroutines.CoroutineScope
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.androidtv.ui.itemhandling.ItemRowAdapter
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.SortOrder

class HomeFragmentHelper(
	private val api: ApiClient,
	private val scope: CoroutineScope,
) {
	fun loadNewMovies() = itemsRow("New Movies", setOf(BaseItemKind.MOVIE))

	fun loadNewSeries() = itemsRow("New Series", setOf(BaseItemKind.SERIES))

	fun loadGenreRow(genre: String) = itemsRow(genre, setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES), genre)

	private fun itemsRow(
		title: String,
		types: Set<BaseItemKind>,
		genre: String? = null,
	) = HomeFragmentRow { _, cardPresenter, rowsAdapter ->
		val adapter = ItemRowAdapter(cardPresenter, scope) {
			api.itemsApi.getItems(
				includeItemTypes = types,
				genres = genre?.let { setOf(it) },
				recursive = true,
				sortBy = setOf(ItemSortBy.DATE_CREATED),
				sortOrder = setOf(SortOrder.DESCENDING),
				limit = ROW_LIMIT,
				fields = ItemRepository.browseFields,
				imageTypeLimit = 1,
			).content.items
		}
		rowsAdapter.add(ListRow(HeaderItem(title), adapter))
		adapter.Retrieve()
	}

	private companion object {
		const val ROW_LIMIT = 25
	}
}
