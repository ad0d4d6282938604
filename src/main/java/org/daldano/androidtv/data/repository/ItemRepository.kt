package org.daldano.androidtv.data.repository

import org.daldano.sdk.model.api.ItemFields

object ItemRepository {
	/** Fields for an item shown in full (details, seasons, episodes, similar items). */
	val itemFields = setOf(
		ItemFields.OVERVIEW,
		ItemFields.GENRES,
		ItemFields.PEOPLE,
		ItemFields.MEDIA_SOURCES,
		ItemFields.DATE_CREATED,
		ItemFields.PRIMARY_IMAGE_ASPECT_RATIO,
		ItemFields.CHILD_COUNT,
	)

	/** Fields for items in rows and lists. */
	val browseFields = setOf(
		ItemFields.OVERVIEW,
		ItemFields.GENRES,
		ItemFields.DATE_CREATED,
		ItemFields.PRIMARY_IMAGE_ASPECT_RATIO,
		ItemFields.CHILD_COUNT,
	)
}
