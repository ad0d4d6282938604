/*
 * Fetches items similar to the given id, with the repository's item fields, and returns the
 * response's item list.
 */
package org.daldano.androidtv.ui.home

import java.util.UUID
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.libraryApi
import org.daldano.sdk.model.api.request.GetSimilarItemsRequest

/**
 * The request is built from its arguments in order: the id, two nulls, 12, then the item fields.
 */
suspend fun loadSimilarItems(api: ApiClient, id: UUID) = api.libraryApi.getSimilarItems(GetSimilarItemsRequest(id, null, null, 12, ItemRepository.itemFields)).content.items
