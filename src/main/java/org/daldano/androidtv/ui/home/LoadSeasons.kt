/*
 * Fetches a series' seasons with the repository's item fields and returns the response's item
 * list.
 */
package org.daldano.androidtv.ui.home

import java.util.UUID
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.tvShowsApi

suspend fun loadSeasons(api: ApiClient, id: UUID) = api.tvShowsApi.getSeasons(id, fields = ItemRepository.itemFields).content.items
