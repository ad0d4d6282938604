/*
 * Builds the Destination for each screen, packing each screen's inputs into its arguments Bundle
 * under the key that screen reads. The properties are getters, so every read builds a new
 * Destination with its own Bundle.
 */
package org.daldano.androidtv.ui.navigation

import androidx.core.os.bundleOf
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.daldano.androidtv.ui.browsing.LibraryHeroFragment
import org.daldano.androidtv.ui.home.HomeRowsFragment
import org.daldano.androidtv.ui.itemdetail.FullDetailsComposeFragment
import org.daldano.androidtv.ui.playback.PlayerFragment
import org.daldano.androidtv.ui.search.SearchFragment
import org.daldano.sdk.model.api.BaseItemDto

object Destinations {
	val home get() = Destination(HomeRowsFragment::class)
	val search get() = search()
	val myList get() = Destination(LibraryHeroFragment::class, bundleOf("favorites_only" to true))
	val player get() = Destination(PlayerFragment::class)

	/**
	 * Without a query the Bundle still carries EXTRA_QUERY, mapped to null.
	 */
	fun search(query: String? = null) = Destination(SearchFragment::class, bundleOf(SearchFragment.EXTRA_QUERY to query))

	fun itemDetails(item: UUID) = Destination(FullDetailsComposeFragment::class, bundleOf("ItemId" to item.toString()))

	/**
	 * The folder goes in as a JSON string.
	 */
	fun libraryFolder(folder: BaseItemDto) = Destination(LibraryHeroFragment::class, bundleOf("folder" to Json.encodeToString(folder)))
}
