/*
 * Fetches one season's episodes of a series, asking for the repository's item fields, and returns
 * just the response's item list.
 */
package org.daldano.androidtv.ui.home

import java.util.UUID
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.tvShowsApi

suspend fun loadEpisodes(api: ApiClient, seriesId: UUID, seasonId: UUID) = api.tvShowsApi.getEpisodes(seriesId, fields = ItemRepository.itemFields, seasonId = seasonId).content.items
