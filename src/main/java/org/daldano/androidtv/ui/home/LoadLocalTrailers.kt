/*
 * Fetches the local trailers for one item id and returns the response content.
 */
package org.daldano.androidtv.ui.home

import java.util.UUID
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userLibraryApi

suspend fun loadLocalTrailers(api: ApiClient, id: UUID) = api.userLibraryApi.getLocalTrailers(id).content
