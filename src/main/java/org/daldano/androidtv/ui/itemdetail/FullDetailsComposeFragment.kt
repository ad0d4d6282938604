package org.daldano.androidtv.ui.itemdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.Fragment
import androidx.fragment.compose.content
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.daldano.androidtv.data.repository.ItemMutationRepository
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.androidtv.data.service.BackgroundService
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.androidtv.util.sdk.compat.JavaCompat
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.api.client.extensions.libraryApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.request.GetSimilarItemsRequest
import org.koin.android.ext.android.inject
import java.util.UUID

class FullDetailsComposeFragment : Fragment() {
	private val api by inject<ApiClient>()
	private val navigationRepository by inject<NavigationRepository>()
	private val playbackHelper by inject<PlaybackHelper>()
	private val itemMutationRepository by inject<ItemMutationRepository>()
	val backgroundService by inject<BackgroundService>()

	val item = MutableStateFlow<BaseItemDto?>(null)
	val seasons = MutableStateFlow<List<BaseItemDto>>(emptyList())
	val episodes = MutableStateFlow<List<BaseItemDto>>(emptyList())
	/**
	 * Starts at 0 to match loadSeasons, which loads the first season's episodes by default.
	 */
	private val selectedSeasonIndex = MutableStateFlow(0)
	val similarItems = MutableStateFlow<List<BaseItemDto>>(emptyList())

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Requires an "ItemId" argument holding a UUID string; a missing argument or malformed
		// value throws here, before any loading starts.
		val itemId = UUID.fromString(requireArguments().getString("ItemId"))
		loadItem(itemId)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return content {
			val baseItem by item.collectAsState()
			val seasonList by seasons.collectAsState()
			val episodeList by episodes.collectAsState()
			val selectedSeason by selectedSeasonIndex.collectAsState()
			val similarList by similarItems.collectAsState()

			JellyfinTheme {
				// Nothing is drawn until the item has loaded; a failed load leaves it null and the
				// screen empty.
				baseItem?.let { dto ->
					DetailScreen(
						item = dto,
						seasons = seasonList,
						episodes = episodeList,
						selectedSeason = selectedSeason,
						similarItems = similarList,
						api = api,
						onPlayClick = { playbackHelper.retrieveAndPlay(it.id, false, requireContext()) },
						onFavoriteClick = { toggleFavorite() },
						onSeasonSelect = { index ->
							selectedSeasonIndex.value = index
							loadEpisodes(seasonList[index].id)
						},
						onItemClick = { navigationRepository.navigate(Destinations.itemDetails(it.id)) },
						onPersonClick = { navigationRepository.navigate(Destinations.itemDetails(it.id)) },
					)
				}
			}
		}
	}

	private fun loadItem(id: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			// Failures are swallowed, so item, seasons and episodes keep their previous values.
			runCatching {
				api.userLibraryApi.getItem(itemId = id).content
			}.onSuccess {
				// State writes and the background change run on the main thread.
				withContext(Dispatchers.Main) {
					item.value = it
					backgroundService.setBackground(it, true)
					if (it.type == BaseItemKind.SERIES) {
						loadSeasons(it.id)
					} else if (it.type == BaseItemKind.SEASON) {
						loadEpisodes(it.id)
					}
				}
			}
		}
		// Runs alongside the item request rather than after it, since it only needs the id.
		loadSimilarItems(id)
	}

	fun loadSeasons(seriesId: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			runCatching {
				api.itemsApi.getItems(
					parentId = seriesId,
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.SEASON),
					sortBy = setOf(ItemSortBy.INDEX_NUMBER),
				).content.items
			}.onSuccess {
				withContext(Dispatchers.Main) {
					seasons.value = it
					// An empty season list loads no episodes, so the episode list stays as it was.
					if (it.isNotEmpty()) loadEpisodes(it[0].id)
				}
			}
		}
	}

	fun loadEpisodes(seasonId: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			runCatching {
				api.itemsApi.getItems(
					parentId = seasonId,
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.EPISODE),
					sortBy = setOf(ItemSortBy.INDEX_NUMBER),
					imageTypeLimit = 1,
				).content.items
			}.onSuccess {
				withContext(Dispatchers.Main) { episodes.value = it }
			}
		}
	}

	private fun loadSimilarItems(id: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			runCatching {
				api.libraryApi.getSimilarItems(
					GetSimilarItemsRequest(
						itemId = id,
						limit = 12,
						fields = ItemRepository.browseFields,
					),
				).content.items
			}.onSuccess {
				withContext(Dispatchers.Main) { similarItems.value = it }
			}
		}
	}

	private fun toggleFavorite() {
		val current = item.value ?: return
		lifecycleScope.launch {
			runCatching {
				// A missing userData or isFavorite counts as not favourite, so the first toggle
				// sets it to true.
				itemMutationRepository.setFavorite(current.id, current.userData?.isFavorite?.not() ?: true)
			}.onSuccess {
				// Replaces the item with a copy carrying the returned user data so the screen
				// recomposes with the new state.
				item.value = JavaCompat.copyWithUserData(current, it)
			}
		}
	}
}
