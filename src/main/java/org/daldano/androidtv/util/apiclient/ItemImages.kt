/*
 * Flattens a BaseItemDto's image tag fields into ItemImage values that carry the id of the item
 * owning each image, and turns any of them into an image URL.
 */
package org.daldano.androidtv.util.apiclient

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.imageApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.ImageType
import java.util.UUID

data class ItemImage(
	val itemId: UUID,
	val type: ImageType,
	val tag: String,
	val index: Int = 0,
)

/**
 * One image per type, each at index 0; null imageTags gives an empty map.
 */
val BaseItemDto.itemImages: Map<ImageType, ItemImage>
	get() = imageTags.orEmpty().mapValues { (type, tag) -> ItemImage(id, type, tag) }

/**
 * Indices follow tag order, so tags [a, b] become backdrops 0 and 1.
 */
val BaseItemDto.itemBackdropImages: List<ItemImage>
	get() = backdropImageTags.orEmpty().mapIndexed { index, tag -> ItemImage(id, ImageType.BACKDROP, tag, index) }

/** The parent's logo, keyed LOGO; empty when the item names no parent logo. */
val BaseItemDto.parentImages: Map<ImageType, ItemImage>
	get() {
		val itemId = parentLogoItemId ?: return emptyMap()
		val tag = parentLogoImageTag ?: return emptyMap()
		return mapOf(ImageType.LOGO to ItemImage(itemId, ImageType.LOGO, tag))
	}

val BaseItemDto.parentBackdropImages: List<ItemImage>
	get() {
		// The images belong to parentBackdropItemId, not to the item itself; without that id,
		// parent tags are ignored.
		val itemId = parentBackdropItemId ?: return emptyList()
		return parentBackdropImageTags.orEmpty().mapIndexed { index, tag -> ItemImage(itemId, ImageType.BACKDROP, tag, index) }
	}

/**
 * Needs both seriesId and seriesPrimaryImageTag, else null.
 */
val BaseItemDto.seriesPrimaryImage: ItemImage?
	get() {
		val itemId = seriesId ?: return null
		val tag = seriesPrimaryImageTag ?: return null
		return ItemImage(itemId, ImageType.PRIMARY, tag)
	}

fun ItemImage.getUrl(
	api: ApiClient,
	maxWidth: Int? = null,
	maxHeight: Int? = null,
): String = api.imageApi.getItemImageUrl(
	itemId = itemId,
	imageType = type,
	maxWidth = maxWidth,
	maxHeight = maxHeight,
	tag = tag,
)
