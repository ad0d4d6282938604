/*
 * Turns an item's logo tag into a server image URL for callers that only hold an ApiClient.
 */
package org.daldano.androidtv.util

import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.ImageType

class ImageHelper(private val api: ApiClient) {
	/** The item's own logo, else its parent's logo; null when neither exists. */
	fun getLogoImageUrl(item: BaseItemDto?, maxWidth: Int): String? {
		if (item == null) return null
		val logo = item.itemImages[ImageType.LOGO] ?: item.parentImages[ImageType.LOGO]
		// maxWidth goes into the URL unchanged; no height limit is set.
		return logo?.getUrl(api, maxWidth = maxWidth)
	}
}
