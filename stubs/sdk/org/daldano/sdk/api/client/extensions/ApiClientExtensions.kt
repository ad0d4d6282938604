// Part of the SDK replacement (stand-in for the media server SDK): the client's API accessors.
package org.daldano.sdk.api.client.extensions

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.operations.ImageApi
import org.daldano.sdk.api.operations.ItemsApi
import org.daldano.sdk.api.operations.LibraryApi
import org.daldano.sdk.api.operations.TvShowsApi
import org.daldano.sdk.api.operations.UserApi
import org.daldano.sdk.api.operations.UserLibraryApi
import org.daldano.sdk.api.operations.UserViewsApi
import org.daldano.sdk.api.operations.VideosApi

val ApiClient.itemsApi get() = ItemsApi(this)
val ApiClient.tvShowsApi get() = TvShowsApi(this)
val ApiClient.userLibraryApi get() = UserLibraryApi(this)
val ApiClient.libraryApi get() = LibraryApi(this)
val ApiClient.videosApi get() = VideosApi(this)
val ApiClient.imageApi get() = ImageApi(this)
val ApiClient.userApi get() = UserApi(this)
val ApiClient.userViewsApi get() = UserViewsApi(this)
