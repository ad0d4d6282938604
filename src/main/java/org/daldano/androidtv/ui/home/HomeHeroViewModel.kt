/*
 * Supplies the home screen's hero carousel, resume row and trailer URLs as state flows, filled
 * from server API calls. loadItems runs on the IO dispatcher. It reads the resume list from
 * loadContinueWatching, fetches the 25 newest movies and series, and searches for two named
 * series. It then resolves local trailers for those two series and merges them ahead of the recent
 * items. refreshContinueWatching reloads only the resume row, and toggleFavorite patches one hero
 * item's favorite state in place.
 */
package org.daldano.androidtv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.daldano.androidtv.data.repository.ItemMutationRepository
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.androidtv.util.sdk.compat.copyWithUserData
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.api.client.extensions.videosApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.SortOrder
import timber.log.Timber

class HomeHeroViewModel(
	private val api: ApiClient,
	private val itemMutationRepository: ItemMutationRepository,
) : ViewModel() {
	companion object {
		/**
		 * Caps both the hero carousel and the resume row, each separately, at eight items.
		 */
		private const val MAX_HERO_ITEMS = 8
		const val FEATURED_TITLE = "High Potential"
		const val FRIENDS_TITLE = "Your Friends & Neighbors"
	}

	/**
	 * Replaced whole on each load; loadItems empties it on an ApiClientException, while the other
	 * flows keep their previous values.
	 */
	private val _items = MutableStateFlow<List<BaseItemDto>>(emptyList())
	val items: StateFlow<List<BaseItemDto>> = _items.asStateFlow()

	private val _resumeItems = MutableStateFlow<List<BaseItemDto>>(emptyList())
	val resumeItems: StateFlow<List<BaseItemDto>> = _resumeItems.asStateFlow()

	private val _featuredTrailerUrl = MutableStateFlow<String?>(null)
	val featuredTrailerUrl: StateFlow<String?> = _featuredTrailerUrl.asStateFlow()

	/**
	 * Keyed by series id string; only the featured and friends series with a resolvable trailer
	 * get entries, so it holds at most two.
	 */
	private val _heroTrailerUrls = MutableStateFlow<Map<String, String>>(emptyMap())
	val heroTrailerUrls: StateFlow<Map<String, String>> = _heroTrailerUrls.asStateFlow()

	fun loadItems() {
		viewModelScope.launch(Dispatchers.IO) {
			try {
				_resumeItems.value = loadContinueWatching(api).take(MAX_HERO_ITEMS)

				val response by api.itemsApi.getItems(
					limit = 25,
					recursive = true,
					sortOrder = setOf(SortOrder.DESCENDING),
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES),
					sortBy = setOf(ItemSortBy.DATE_CREATED),
					imageTypeLimit = 1,
					enableImageTypes = setOf(
						ImageType.BACKDROP,
						ImageType.PRIMARY,
						ImageType.LOGO,
					),
				)

				val featuredResponse by api.itemsApi.getItems(
					limit = 10,
					recursive = true,
					searchTerm = FEATURED_TITLE,
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.SERIES),
					imageTypeLimit = 1,
					enableImageTypes = setOf(
						ImageType.BACKDROP,
						ImageType.PRIMARY,
						ImageType.LOGO,
					),
				)

				val friendsResponse by api.itemsApi.getItems(
					limit = 10,
					recursive = true,
					searchTerm = FRIENDS_TITLE,
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.SERIES),
					imageTypeLimit = 1,
					enableImageTypes = setOf(
						ImageType.BACKDROP,
						ImageType.PRIMARY,
						ImageType.LOGO,
					),
				)

				// Prefer an exact title match, fall back to a partial one
				val featured = featuredResponse.items.firstOrNull { it.name.equals(FEATURED_TITLE, true) }
					?: featuredResponse.items.firstOrNull { it.name?.contains(FEATURED_TITLE, true) == true }
				// The fallback matches a shorter substring than FRIENDS_TITLE, so a name lacking
				// the leading "Your" still counts.
				val friends = friendsResponse.items.firstOrNull { it.name.equals(FRIENDS_TITLE, true) }
					?: friendsResponse.items.firstOrNull { it.name?.contains("Friends & Neighbors", true) == true }

				// Each resolveTrailer call makes its own trailer lookup and does not reuse the
				// result computed for the map below.
				_featuredTrailerUrl.value = featured?.let { resolveTrailer(it) }

				val heroTrailerUrls = mutableMapOf<String, String>()
				featured?.let {
					resolveTrailer(it)?.let { url -> heroTrailerUrls[it.id.toString()] = url }
				}
				friends?.let {
					resolveTrailer(it)?.let { url -> heroTrailerUrls[it.id.toString()] = url }
				}
				_heroTrailerUrls.value = heroTrailerUrls.toMap()

				// Order is featured, friends, then recent items; distinctBy keeps the first
				// occurrence, so a featured series that is also recent stays in front. For
				// example, featured plus 25 recent, one duplicating it and 20 with backdrops,
				// gives 20 candidates, trimmed to 8.
				val candidates = buildList {
					featured?.takeIf { !it.backdropImageTags.isNullOrEmpty() }?.let(::add)
					friends?.takeIf { !it.backdropImageTags.isNullOrEmpty() }?.let(::add)
					addAll(response.items)
				}.distinctBy { it.id }.filter { !it.backdropImageTags.isNullOrEmpty() }

				_items.value = candidates.take(MAX_HERO_ITEMS)
			} catch (error: ApiClientException) {
				Timber.w(error, "Failed to load home hero items")
				_items.value = emptyList()
			}
		}
	}

	fun refreshContinueWatching() {
		viewModelScope.launch(Dispatchers.IO) {
			_resumeItems.value = loadContinueWatching(api).take(MAX_HERO_ITEMS)
		}
	}

	fun toggleFavorite(item: BaseItemDto) {
		viewModelScope.launch {
			try {
				// A missing userData counts as not favorite, so the request sets it to true.
				val isFavorite = item.userData?.isFavorite != true
				val updated = itemMutationRepository.setFavorite(item.id, isFavorite)
				// Only the hero list is patched; resumeItems keeps its old user data until it is
				// reloaded.
				_items.value = _items.value.map { current ->
					if (current.id == item.id) current.copyWithUserData(updated) else current
				}
			} catch (error: ApiClientException) {
				Timber.w(error, "Failed to toggle favorite for ${item.id}")
			}
		}
	}

	// Builds a stream URL for the first local trailer of the series, or null when there is none
	private suspend fun resolveTrailer(series: BaseItemDto): String? {
		// runCatching is inline, so the early return null exits resolveTrailer directly and skips
		// onFailure; any thrown error is logged and turns into null.
		return runCatching {
			val trailer = api.userLibraryApi.getLocalTrailers(series.id).content.firstOrNull() ?: return null
			val source = trailer.mediaSources?.firstOrNull()
			// Without media sources every source-derived argument is null, and the URL is built
			// from the trailer id alone.
			api.videosApi.getVideoStreamUrl(
				itemId = trailer.id,
				container = source?.container,
				static = true,
				tag = source?.eTag,
				mediaSourceId = source?.id,
				liveStreamId = source?.liveStreamId,
			)
		}.onFailure { error ->
			Timber.w(error, "Unable to resolve local hero trailer for ${series.name}")
		}.getOrNull()
	}
}
