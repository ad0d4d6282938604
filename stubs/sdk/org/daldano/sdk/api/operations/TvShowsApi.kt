// Part of the SDK replacement (stand-in for the media server SDK): series, seasons, episodes and next up.
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.Response
import org.daldano.sdk.api.client.data
import org.daldano.sdk.api.client.episodeOrder
import org.daldano.sdk.api.client.page
import org.daldano.sdk.api.client.session
import org.daldano.sdk.model.api.BaseItemDtoQueryResult
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemFields
import java.util.UUID

class TvShowsApi(private val api: ApiClient) {
	// Per series with a played episode: the first unplayed episode after the last played one,
	// series played most recently first.
	suspend fun getNextUp(
		userId: UUID? = null,
		seriesId: UUID? = null,
		limit: Int? = null,
		fields: Collection<ItemFields>? = null,
		imageTypeLimit: Int? = null,
		enableResumable: Boolean? = null,
	): Response<BaseItemDtoQueryResult> {
		// In this stub fields and imageTypeLimit are ignored, here and in getEpisodes and
		// getSeasons, whereas the real client sends them to the server.
		val (library, user) = api.session(userId)
		val episodes = library.withData(user, library.items)
			.filter { it.type == BaseItemKind.EPISODE && it.seriesId != null && (seriesId == null || it.seriesId == seriesId) }
			.sortedWith(episodeOrder)
		return episodes.groupBy { it.seriesId }.values.mapNotNull { list ->
			val last = list.indexOfLast { it.data.played }
			val next = list.drop(last + 1).firstOrNull { !it.data.played }
			if (last < 0 || next == null || (enableResumable == false && next.data.playbackPositionTicks > 0)) null
			else next to list[last].data.lastPlayedDate
		}.sortedByDescending { it.second }.map { it.first }.page(limit = limit)
	}

	suspend fun getEpisodes(
		seriesId: UUID,
		fields: Collection<ItemFields>? = null,
		seasonId: UUID? = null,
		limit: Int? = null,
	): Response<BaseItemDtoQueryResult> {
		val (library, user) = api.session()
		library.item(seriesId)
		return library.withData(user, library.items)
			.filter { it.type == BaseItemKind.EPISODE && it.seriesId == seriesId && (seasonId == null || it.seasonId == seasonId) }
			.sortedWith(episodeOrder).page(limit = limit)
	}

	suspend fun getSeasons(seriesId: UUID, fields: Collection<ItemFields>? = null): Response<BaseItemDtoQueryResult> {
		val (library, user) = api.session()
		library.item(seriesId)
		return library.withData(user, library.items)
			.filter { it.type == BaseItemKind.SEASON && it.parentId == seriesId }
			.sortedWith(episodeOrder).page()
	}
}
