package org.daldano.androidtv.data.repository

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.model.api.UserItemDataDto
import java.util.UUID

class ItemMutationRepository(private val api: ApiClient) {
	/** Marks or unmarks the item as a favourite and returns its user data after the change. */
	suspend fun setFavorite(item: UUID, favorite: Boolean): UserItemDataDto {
		val response = if (favorite) {
			api.userLibraryApi.markFavoriteItem(item)
		} else {
			api.userLibraryApi.unmarkFavoriteItem(item)
		}
		return response.content
	}
}
