// Part of the SDK replacement (stand-in for the media server SDK): the library views.
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.Response
import org.daldano.sdk.api.client.page
import org.daldano.sdk.api.client.session
import org.daldano.sdk.model.api.BaseItemDtoQueryResult
import org.daldano.sdk.model.api.BaseItemKind
import java.util.UUID

class UserViewsApi(private val api: ApiClient) {
	suspend fun getUserViews(userId: UUID? = null): Response<BaseItemDtoQueryResult> {
		val (library, user) = api.session(userId)
		return library.withData(user, library.items.filter { it.type == BaseItemKind.COLLECTION_FOLDER }).page()
	}
}
