// Part of the SDK replacement (stand-in for the media server SDK): the client, serving a library folder.
package org.daldano.sdk.api.client

import kotlin.reflect.KProperty

class ApiClient(var baseUrl: String? = null, var accessToken: String? = null) {
	private var loaded: Library? = null

	// Read once per client and kept in memory; read again only when baseUrl changes.
	internal val library: Library
		@Synchronized get() = loaded?.takeIf { it.baseUrl == baseUrl } ?: Library.load(baseUrl).also { loaded = it }
}

class Response<T>(val content: T, val status: Int = 200) {
	operator fun getValue(thisRef: Any?, property: KProperty<*>): T = content
}
