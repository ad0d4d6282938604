/*
 * Runs item searches against the server and publishes the non-empty result groups as one
 * StateFlow. Every entry point goes through launchSearch, which cancels the previous job first, so
 * only the latest request can publish. A blank query shows recently added movies and series
 * instead.
 */
package org.daldano.androidtv.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.SortOrder
import timber.log.Timber

data class SearchResultGroup(val label: String, val items: List<BaseItemDto>)

class SearchViewModel(private val api: ApiClient) : ViewModel() {
	private companion object {
		/**
		 * A pause shorter than this restarts the wait: a query typed at 0 ms and changed at 400 ms
		 * is cancelled, and only the second runs, 600 ms after it.
		 */
		const val DEBOUNCE_MS = 600L
		const val LIMIT = 25
		/**
		 * One request per kind, in this order, each giving one labelled group.
		 */
		val groups = listOf(
			BaseItemKind.MOVIE to "Movies",
			BaseItemKind.SERIES to "Series",
			BaseItemKind.EPISODE to "Episodes",
			BaseItemKind.PERSON to "People",
		)
	}

	private val _searchResultsFlow = MutableStateFlow<List<SearchResultGroup>>(emptyList())
	val searchResultsFlow: StateFlow<List<SearchResultGroup>> = _searchResultsFlow.asStateFlow()

	// The pending or running search; a newer call cancels it.
	private var searchJob: Job? = null

	fun searchImmediately(query: String) = search(query, 0)

	fun searchDebounced(query: String) = search(query, DEBOUNCE_MS)

	fun loadRecommendations() = launchSearch(0) {
		val items = api.itemsApi.getItems(
			includeItemTypes = setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES),
			sortBy = setOf(ItemSortBy.DATE_CREATED),
			sortOrder = setOf(SortOrder.DESCENDING),
			recursive = true,
			limit = LIMIT,
			fields = ItemRepository.browseFields,
		).content.items
		listOf(SearchResultGroup("Recommended", items))
	}

	private fun search(query: String, delayMs: Long) {
		// Blank or whitespace-only queries never reach the search endpoint.
		if (query.isBlank()) return loadRecommendations()
		launchSearch(delayMs) {
			// The four requests run one after another within the same job.
			groups.map { (kind, label) ->
				SearchResultGroup(label, api.itemsApi.getItems(
					searchTerm = query.trim(),
					includeItemTypes = setOf(kind),
					recursive = true,
					limit = LIMIT,
					fields = ItemRepository.browseFields,
				).content.items)
			}
		}
	}

	private fun launchSearch(delayMs: Long, load: suspend () -> List<SearchResultGroup>) {
		searchJob?.cancel()
		searchJob = viewModelScope.launch {
			delay(delayMs)
			// Cancellation is caught here too, but only other failures are logged. Empty groups
			// are dropped before publishing, so a query with no hits publishes an empty list.
			runCatching { withContext(Dispatchers.IO) { load() } }
				.onSuccess { results -> _searchResultsFlow.value = results.filter { it.items.isNotEmpty() } }
				.onFailure { if (it !is CancellationException) Timber.e(it, "Search failed") }
		}
	}
}
