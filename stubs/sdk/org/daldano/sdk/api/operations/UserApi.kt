// Part of the SDK replacement (stand-in for the media server SDK): sign-in and the current user.
package org.daldano.sdk.api.operations

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.Response
import org.daldano.sdk.api.client.exception.InvalidStatusException
import org.daldano.sdk.model.api.AuthenticateUserByName
import org.daldano.sdk.model.api.AuthenticationResult
import org.daldano.sdk.model.api.UserDto

class UserApi(private val api: ApiClient) {
	// Accepts the users the library file lists; the token names the user.
	suspend fun authenticateUserByName(data: AuthenticateUserByName): Response<AuthenticationResult> {
		val library = api.library
		val user = library.users.firstOrNull { it.name.equals(data.username, true) && it.password == data.pw.orEmpty() }
			?: throw InvalidStatusException(401)
		return Response(AuthenticationResult(library.userDto(user), "token-${user.id}", library.serverId))
	}

	suspend fun getCurrentUser(): Response<UserDto> {
		val library = api.library
		return Response(library.userDto(library.userOf(api.accessToken)))
	}
}
