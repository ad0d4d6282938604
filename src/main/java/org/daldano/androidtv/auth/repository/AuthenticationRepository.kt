/*
 * Signs users in and out through SessionRepository. login points the shared API client at the
 * saved or default server address and authenticates by name. It then passes the returned user id,
 * server id and token, with that address, to setSession. Any exception, including one from
 * setSession, is logged and gives false. logout acts only on the session of the given user.
 */
package org.daldano.androidtv.auth.repository

import android.content.Context
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.model.PrivateUser
import org.daldano.androidtv.auth.model.Session
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userApi
import org.daldano.sdk.model.api.AuthenticateUserByName
import timber.log.Timber

class AuthenticationRepository(
	private val context: Context,
	private val api: ApiClient,
	private val sessionRepository: SessionRepository,
) {
	// The server address comes from the "server_address" setting.
	suspend fun login(username: String, password: String): Boolean = try {
		val serverAddress = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
			.getString("server_address", null) ?: context.getString(R.string.server_address_default)
		api.baseUrl = serverAddress
		val result by api.userApi.authenticateUserByName(AuthenticateUserByName(username, password))
		// !! throws when the reply lacks the user or the token, and the catch turns that into
		// false.
		sessionRepository.setSession(Session(result.user!!.id, result.serverId, result.accessToken!!, serverAddress))
		true
	} catch (exc: Exception) {
		Timber.w(exc, "Unable to sign in %s", username)
		false
	}

	// Forgets the stored session when it belongs to the user.
	suspend fun logout(user: PrivateUser): Boolean {
		if (sessionRepository.currentSession.value?.userId != user.id) return false
		sessionRepository.clearSession()
		return true
	}
}
