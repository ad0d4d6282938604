/*
 * Turns an item id into a play queue and hands it to the player. It fetches the item, expands
 * series and seasons into episodes and builds a stream URL for each. It then stores queue and
 * now-playing and navigates to the player destination. PlayerFragment reads queue when it opens
 * and writes nowPlaying back through setNowPlaying.
 */
package org.daldano.androidtv.util

import android.content.Context
import android.widget.Toast
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.tvShowsApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.api.client.extensions.videosApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemFields
import timber.log.Timber

class PlaybackHelper(
	private val api: ApiClient,
	private val navigationRepository: NavigationRepository,
) {
	/**
	 * Main dispatcher, so the failure Toast is shown from the main thread.
	 */
	private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
	/**
	 * Media sources are requested so streamUrl can use the first source's container, tag and ids.
	 */
	private val fields = setOf(ItemFields.MEDIA_SOURCES)

	private val _nowPlaying = MutableStateFlow<BaseItemDto?>(null)
	val nowPlaying: StateFlow<BaseItemDto?> = _nowPlaying.asStateFlow()

	// Each item with its stream URL, in play order.
	private val _queue = MutableStateFlow<List<Pair<BaseItemDto, String>>>(emptyList())
	val queue: StateFlow<List<Pair<BaseItemDto, String>>> = _queue.asStateFlow()

	fun retrieveAndPlay(id: UUID, shuffle: Boolean, context: Context) {
		scope.launch {
			try {
				val items = playableItems(api.userLibraryApi.getItem(id).content, shuffle)
				// An empty list, as for an unsupported item type, throws here and ends in the
				// catch's toast.
				require(items.isNotEmpty()) { "Nothing to play for $id" }
				// The queue is set before navigating, so the player already finds it when its view
				// is created.
				_queue.value = items.map { it to streamUrl(it) }
				_nowPlaying.value = items.first()
				navigationRepository.navigate(Destinations.player)
			} catch (exc: Exception) {
				Timber.e(exc, "Unable to play %s", id)
				Toast.makeText(context, "Unable to play", Toast.LENGTH_SHORT).show()
			}
		}
	}

	fun setNowPlaying(item: BaseItemDto?) {
		_nowPlaying.value = item
	}

	// A series plays its next-up episode, else its first; a season its first unplayed episode,
	// else its first. Shuffle plays all their episodes in random order.
	private suspend fun playableItems(item: BaseItemDto, shuffle: Boolean): List<BaseItemDto> = when (item.type) {
		BaseItemKind.MOVIE, BaseItemKind.EPISODE, BaseItemKind.TV_CHANNEL, BaseItemKind.TRAILER -> listOf(item)
		BaseItemKind.SERIES -> if (shuffle) {
			episodes(item.id).shuffled()
		} else {
			listOfNotNull(
				api.tvShowsApi.getNextUp(seriesId = item.id, limit = 1, fields = fields).content.items.firstOrNull()
					?: episodes(item.id).firstOrNull()
			)
		}
		BaseItemKind.SEASON -> {
			// A season without seriesId throws, which also ends in the toast.
			val episodes = episodes(requireNotNull(item.seriesId), item.id)
			// played != true also counts episodes with no userData as unplayed; if every one is
			// played, the first episode plays again.
			if (shuffle) episodes.shuffled()
			else listOfNotNull(episodes.firstOrNull { it.userData?.played != true } ?: episodes.firstOrNull())
		}
		else -> emptyList()
	}

	private suspend fun episodes(seriesId: UUID, seasonId: UUID? = null) =
		api.tvShowsApi.getEpisodes(seriesId, fields = fields, seasonId = seasonId).content.items

	private fun streamUrl(item: BaseItemDto): String {
		// With no media sources, every source field passes null.
		val source = item.mediaSources?.firstOrNull()
		return api.videosApi.getVideoStreamUrl(
			itemId = item.id,
			container = source?.container,
			static = true,
			tag = source?.eTag,
			mediaSourceId = source?.id,
			liveStreamId = source?.liveStreamId,
		)
	}
}
