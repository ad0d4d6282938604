/*
 * Holds the signed-in user, null at first; SessionRepository sets it and views such as
 * ClockUserView collect it.
 */
package org.daldano.androidtv.auth.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.daldano.sdk.model.api.UserDto

class UserRepository {
	private val _currentUser = MutableStateFlow<UserDto?>(null)
	val currentUser: StateFlow<UserDto?> = _currentUser.asStateFlow()

	fun setCurrentUser(user: UserDto?) {
		_currentUser.value = user
	}
}
