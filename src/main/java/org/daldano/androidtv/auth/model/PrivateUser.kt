/*
 * A user's id, name, last-use value and optional server, token and image tag.
 */
package org.daldano.androidtv.auth.model

import java.util.UUID

data class PrivateUser(
	val id: UUID,
	val serverId: String?,
	val name: String,
	val accessToken: String?,
	val imageTag: String?,
	val lastUsed: Long,
)
