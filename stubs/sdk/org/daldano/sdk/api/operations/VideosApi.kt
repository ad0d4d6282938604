// Part of the SDK replacement (stand-in for the media server SDK): stream URLs (file: URLs into media/).
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.exception.InvalidStatusException
import java.util.UUID

class VideosApi(private val api: ApiClient) {
	fun getVideoStreamUrl(
		itemId: UUID,
		container: String? = null,
		static: Boolean? = null,
		tag: String? = null,
		mediaSourceId: String? = null,
		liveStreamId: String? = null,
	): String {
		val library = api.library
		val sources = library.item(itemId).mediaSources.orEmpty()
		val source = sources.firstOrNull { it.id == mediaSourceId } ?: sources.firstOrNull()
		return library.url("media", source?.path ?: throw InvalidStatusException(404))
	}
}
