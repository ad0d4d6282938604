/*
 * Requests a season's episodes from the items endpoint, sorted by index number, and returns the
 * list as the server sends it, with no filtering.
 */
package org.daldano.androidtv.ui.itemdetail

import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemSortBy

/** Fetch the episodes of a season from the Jellyfin API. */
suspend fun fetchEpisodes(season: BaseItemDto, api: Lazy<ApiClient>): List<BaseItemDto> {
    // The Lazy client is resolved here, on first call. imageTypeLimit = 1 asks for at most one
    // image of each type per episode.
    val response = api.value.itemsApi.getItems(
        parentId = season.id,
        includeItemTypes = setOf(BaseItemKind.EPISODE),
        sortBy = setOf(ItemSortBy.INDEX_NUMBER),
        imageTypeLimit = 1,
        fields = ItemRepository.browseFields,
    )
    // Items come back in server order for INDEX_NUMBER.
    return response.content.items
}
