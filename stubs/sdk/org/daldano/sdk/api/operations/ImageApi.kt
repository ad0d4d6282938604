// Part of the SDK replacement (stand-in for the media server SDK): image URLs (file: URLs into images/).
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.ImageType
import java.util.UUID

class ImageApi(private val api: ApiClient) {
	// The tag is the image's file name; without one the item's own tag is used.
	fun getItemImageUrl(
		itemId: UUID,
		imageType: ImageType,
		maxWidth: Int? = null,
		maxHeight: Int? = null,
		tag: String? = null,
	): String {
		val library = api.library
		val item = library.find(itemId)
		val name = tag
			?: (if (imageType == ImageType.BACKDROP) item?.backdropImageTags?.firstOrNull() else item?.imageTags?.get(imageType))
			?: "$itemId-$imageType"
		return library.url("images", "$name.png")
	}
}
