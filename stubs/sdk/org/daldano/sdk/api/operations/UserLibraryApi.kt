// Part of the SDK replacement (stand-in for the media server SDK): single items, local trailers, favourites.
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.Response
import org.daldano.sdk.api.client.session
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.UserItemDataDto
import java.util.UUID

class UserLibraryApi(private val api: ApiClient) {
	/**
	 * Builds the item from the in-memory library behind the client, with no request to a media
	 * server.
	 */
	suspend fun getItem(itemId: UUID, userId: UUID? = null): Response<BaseItemDto> {
		val (library, user) = api.session(userId)
		return Response(library.withData(user, listOf(library.item(itemId))).first())
	}

	suspend fun getLocalTrailers(itemId: UUID, userId: UUID? = null): Response<List<BaseItemDto>> {
		val (library, user) = api.session(userId)
		library.item(itemId)
		return Response(library.withData(user, library.trailers[itemId].orEmpty()))
	}

	suspend fun markFavoriteItem(itemId: UUID): Response<UserItemDataDto> = setFavorite(itemId, true)

	suspend fun unmarkFavoriteItem(itemId: UUID): Response<UserItemDataDto> = setFavorite(itemId, false)

	// Kept in memory for this client's life.
	private fun setFavorite(itemId: UUID, favorite: Boolean): Response<UserItemDataDto> {
		val (library, user) = api.session()
		library.item(itemId)
		synchronized(library) {
			val data = library.data(user, itemId).copy(isFavorite = favorite)
			library.setData(user, itemId, data)
			return Response(data)
		}
	}
}
