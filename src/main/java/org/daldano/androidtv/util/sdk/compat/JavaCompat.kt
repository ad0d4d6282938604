/*
 * Gives Kotlin and Java callers a copy of an item with only its user data replaced.
 */
package org.daldano.androidtv.util.sdk.compat

import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.UserItemDataDto

fun BaseItemDto.copyWithUserData(userData: UserItemDataDto): BaseItemDto = copy(userData = userData)

object JavaCompat {
	// Lets Java call it statically.
	@JvmStatic
	fun copyWithUserData(item: BaseItemDto, userData: UserItemDataDto): BaseItemDto = item.copyWithUserData(userData)
}
