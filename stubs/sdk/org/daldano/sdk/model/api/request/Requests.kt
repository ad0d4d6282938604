// Part of the SDK replacement (stand-in for the media server SDK): request objects.
package org.daldano.sdk.model.api.request

import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ItemFields
import org.daldano.sdk.model.api.MediaType
import java.util.UUID

/**
 * Two plain data holders carry item-query parameters, and every field except itemId defaults to
 * null.
 */
data class GetResumeItemsRequest(
	val userId: UUID? = null,
	val limit: Int? = null,
	val parentId: UUID? = null,
	val fields: Collection<ItemFields>? = null,
	val mediaTypes: Collection<MediaType>? = null,
	val imageTypeLimit: Int? = null,
	val excludeItemTypes: Collection<BaseItemKind>? = null,
)

data class GetSimilarItemsRequest(
	val itemId: UUID,
	val excludeArtistIds: Collection<UUID>? = null,
	val userId: UUID? = null,
	val limit: Int? = null,
	val fields: Collection<ItemFields>? = null,
)
