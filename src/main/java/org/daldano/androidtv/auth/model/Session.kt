/*
 * User, token and server that SessionRepository saves and applies.
 */
package org.daldano.androidtv.auth.model

import java.util.UUID

data class Session(
	val userId: UUID,
	val serverId: String?,
	val accessToken: String,
	val serverAddress: String,
)
