/*
 * Holds the current session as a StateFlow and applies it to the shared API client and
 * UserRepository. setSession saves the fields and then applies them. applySession sets the base
 * URL and token, fetches the current user and publishes the session last, so collectors see it
 * only after that request succeeded. The fallback in restoreSession clears the client token, the
 * user and the session.
 */
package org.daldano.androidtv.auth.repository

import android.content.Context
import androidx.core.content.edit
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.daldano.androidtv.auth.model.Session
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userApi
import timber.log.Timber

/**
 * The session is stored in the "session" preferences, so the next start restores it.
 */
class SessionRepository(
	context: Context,
	private val api: ApiClient,
	private val userRepository: UserRepository,
) {
	private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

	private val _currentSession = MutableStateFlow<Session?>(null)
	val currentSession: StateFlow<Session?> = _currentSession.asStateFlow()

	// destroyOnly drops the current session and leaves the stored one alone. A stored session
	// whose user cannot be loaded counts as no session.
	suspend fun restoreSession(destroyOnly: Boolean = false) {
		val stored = if (destroyOnly) null else readSession()
		if (stored != null) {
			try {
				// An exception from applying the stored session is logged and falls through to the
				// clearing below, and the stored values stay.
				return applySession(stored)
			} catch (exc: Exception) {
				Timber.w(exc, "Unable to restore session")
			}
		}
		api.accessToken = null
		userRepository.setCurrentUser(null)
		_currentSession.value = null
	}

	suspend fun setSession(session: Session) {
		// Preferences are written before applySession, so they stay saved even if fetching the
		// user then throws.
		preferences.edit {
			putString("server_address", session.serverAddress)
			putString("server_id", session.serverId)
			putString("user_id", session.userId.toString())
			putString("access_token", session.accessToken)
		}
		applySession(session)
	}

	suspend fun clearSession() {
		preferences.edit { clear() }
		restoreSession(true)
	}

	private suspend fun applySession(session: Session) {
		api.baseUrl = session.serverAddress
		api.accessToken = session.accessToken
		userRepository.setCurrentUser(api.userApi.getCurrentUser().content)
		_currentSession.value = session
	}

	private fun readSession(): Session? {
		// Null when the user id, token or address is absent; a missing server id stays null in the
		// session.
		val userId = preferences.getString("user_id", null) ?: return null
		return Session(
			userId = UUID.fromString(userId),
			serverId = preferences.getString("server_id", null),
			accessToken = preferences.getString("access_token", null) ?: return null,
			serverAddress = preferences.getString("server_address", null) ?: return null,
		)
	}
}
