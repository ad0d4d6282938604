/*
 * Builds the continue-watching list from resume items and next-up episodes, fetched concurrently
 * and then merged. Both requests run as async children of a supervisorScope, so one failing does
 * not cancel the other. awaitSource logs a failure and substitutes an empty list, but rethrows
 * cancellation. The merge keeps resume items first and drops any later item with the same key.
 */
package org.daldano.androidtv.ui.home

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.api.client.extensions.tvShowsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.MediaType
import org.daldano.sdk.model.api.request.GetResumeItemsRequest
import timber.log.Timber

fun mergeContinueWatching(
	resume: List<BaseItemDto>,
	nextUp: List<BaseItemDto>,
): List<BaseItemDto> {
	val usedSeries = mutableSetOf<UUID>()
	return (resume + nextUp).filter { item ->
		val dedupeKey = (item.seriesId?.takeIf { item.type == BaseItemKind.EPISODE } ?: item.id)
		// add returns false for a key already seen, which makes filter drop that item.
		usedSeries.add(dedupeKey)
	}
}

suspend fun loadContinueWatching(
	api: ApiClient,
	query: GetResumeItemsRequest = GetResumeItemsRequest(
		limit = 50,
		fields = ItemRepository.browseFields,
		mediaTypes = listOf(MediaType.VIDEO),
		imageTypeLimit = 1,
		excludeItemTypes = setOf(BaseItemKind.AUDIO_BOOK),
	),
): List<BaseItemDto> = supervisorScope {
	val resumeSource = async {
		api.itemsApi.getResumeItems(query).content.items
	}
	val nextUpSource = async {
		api.tvShowsApi.getNextUp(
			limit = 50,
			fields = ItemRepository.browseFields,
			imageTypeLimit = 1,
			enableResumable = false,
		).content.items
	}

	mergeContinueWatching(
		resume = resumeSource.awaitSource(),
		nextUp = nextUpSource.awaitSource(),
	)
}

private suspend fun Deferred<List<BaseItemDto>>.awaitSource(): List<BaseItemDto> = try {
	await()
} catch (cancellationException: CancellationException) {
	throw cancellationException
} catch (exception: Exception) {
	Timber.w(exception, "Unable to load continue watching source")
	emptyList()
}
