// Part of the SDK replacement (stand-in for the media server SDK): similar items.
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.Response
import org.daldano.sdk.api.client.page
import org.daldano.sdk.api.client.session
import org.daldano.sdk.model.api.BaseItemDtoQueryResult
import org.daldano.sdk.model.api.request.GetSimilarItemsRequest

class LibraryApi(private val api: ApiClient) {
	// Same kind, sharing a genre, most shared genres first.
	suspend fun getSimilarItems(request: GetSimilarItemsRequest): Response<BaseItemDtoQueryResult> {
		val (library, user) = api.session(request.userId)
		val item = library.item(request.itemId)
		val genres = item.genres.orEmpty().map { it.lowercase() }.toSet()
		val similar = library.items.filter { it.type == item.type && it.id != item.id }
			.map { it to it.genres.orEmpty().count { genre -> genre.lowercase() in genres } }
			.filter { it.second > 0 }
			.sortedByDescending { it.second }
			.map { it.first }
		return library.withData(user, similar).page(limit = request.limit)
	}
}
