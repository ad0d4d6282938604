// Part of the SDK replacement (stand-in for the media server SDK): item queries.
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.Response
import org.daldano.sdk.api.client.data
import org.daldano.sdk.api.client.mediaType
import org.daldano.sdk.api.client.page
import org.daldano.sdk.api.client.session
import org.daldano.sdk.api.client.sorted
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemDtoQueryResult
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType
import org.daldano.sdk.model.api.ItemFields
import org.daldano.sdk.model.api.ItemFilter
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.MediaType
import org.daldano.sdk.model.api.SortOrder
import org.daldano.sdk.model.api.request.GetResumeItemsRequest
import java.util.UUID

class ItemsApi(private val api: ApiClient) {
	// Without parentId the whole library is searched; recursive applies to parentId (descendants, else children).
	suspend fun getItems(
		userId: UUID? = null,
		parentId: UUID? = null,
		searchTerm: String? = null,
		includeItemTypes: Collection<BaseItemKind>? = null,
		excludeItemTypes: Collection<BaseItemKind>? = null,
		filters: Collection<ItemFilter>? = null,
		genres: Collection<String>? = null,
		isFavorite: Boolean? = null,
		recursive: Boolean? = null,
		sortBy: Collection<ItemSortBy>? = null,
		sortOrder: Collection<SortOrder>? = null,
		startIndex: Int? = null,
		limit: Int? = null,
		fields: Collection<ItemFields>? = null,
		imageTypeLimit: Int? = null,
		enableImageTypes: Collection<ImageType>? = null,
		collapseBoxSetItems: Boolean? = null,
		ids: Collection<UUID>? = null,
		mediaTypes: Collection<MediaType>? = null,
	): Response<BaseItemDtoQueryResult> {
		// fields, imageTypeLimit, enableImageTypes and collapseBoxSetItems are ignored in this
		// stub, so every item comes back whole and box sets stay uncollapsed, whereas the real
		// client sends them to the server.
		val (library, user) = api.session(userId)
		if (parentId != null) library.item(parentId)
		return library.withData(user, library.items).filter { item ->
			(parentId == null || if (recursive == true) library.isUnder(item, parentId) else item.parentId == parentId) &&
				(includeItemTypes.isNullOrEmpty() || item.type in includeItemTypes) &&
				(excludeItemTypes == null || item.type !in excludeItemTypes) &&
				(genres.isNullOrEmpty() || item.genres.orEmpty().any { genre -> genres.any { it.equals(genre, true) } }) &&
				(filters == null || filters.all { item.matches(it) }) &&
				(isFavorite == null || item.data.isFavorite == isFavorite) &&
				(ids.isNullOrEmpty() || item.id in ids) &&
				(mediaTypes.isNullOrEmpty() || item.mediaType in mediaTypes) &&
				(searchTerm.isNullOrEmpty() || item.name.orEmpty().contains(searchTerm, true))
		}.sorted(sortBy, sortOrder).page(startIndex, limit)
	}

	// Started and not finished, newest first.
	suspend fun getResumeItems(request: GetResumeItemsRequest): Response<BaseItemDtoQueryResult> {
		val (library, user) = api.session(request.userId)
		if (request.parentId != null) library.item(request.parentId)
		return library.withData(user, library.items).filter { item ->
			item.matches(ItemFilter.IS_RESUMABLE) && !item.data.played &&
				(request.parentId == null || library.isUnder(item, request.parentId)) &&
				(request.mediaTypes.isNullOrEmpty() || item.mediaType in request.mediaTypes) &&
				(request.excludeItemTypes == null || item.type !in request.excludeItemTypes)
		}.sortedByDescending { it.data.lastPlayedDate }.page(limit = request.limit)
	}

	private fun BaseItemDto.matches(filter: ItemFilter) = when (filter) {
		ItemFilter.IS_FAVORITE -> data.isFavorite
		ItemFilter.IS_PLAYED -> data.played
		ItemFilter.IS_UNPLAYED -> !data.played
		ItemFilter.IS_RESUMABLE -> data.playbackPositionTicks > 0
	}
}
