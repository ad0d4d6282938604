/*
 * Requests a series' seasons from the items endpoint, sorted by index number, and keeps only
 * seasons with a positive index.
 */
package org.daldano.androidtv.ui.itemdetail

import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemSortBy

/** Fetch the seasons of a TV show from the Jellyfin API. */
suspend fun fetchSeasons(series: BaseItemDto, api: Lazy<ApiClient>): List<BaseItemDto> {
    val response = api.value.itemsApi.getItems(
        parentId = series.id,
        includeItemTypes = setOf(BaseItemKind.SEASON),
        sortBy = setOf(ItemSortBy.INDEX_NUMBER),
        fields = ItemRepository.browseFields,
    )
    // A missing index counts as 0 and is dropped, so indexNumbers [0, 1, 2, null] leave only
    // seasons 1 and 2.
    return response.content.items.filter { (it.indexNumber ?: 0) > 0 }
}
