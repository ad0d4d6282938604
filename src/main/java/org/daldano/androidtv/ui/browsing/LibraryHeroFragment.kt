/*
 * Shows a hero-style browse screen for either one library folder or the user's favorite movies and
 * series. Fragment arguments read in onCreate pick the mode and start a background fetch. Results
 * land in the items state flow, which the Compose content collects and hands to LibraryHeroScreen.
 * Its callbacks open item details, start playback or toggle favorite status; a successful toggle
 * rewrites the matching entry in items, so the screen updates without another fetch.
 */
package org.daldano.androidtv.ui.browsing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.fragment.app.Fragment
import androidx.fragment.compose.content
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.daldano.androidtv.data.repository.ItemMutationRepository
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.androidtv.util.sdk.compat.copyWithUserData
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.CollectionType
import org.daldano.sdk.model.api.ImageType
import org.daldano.sdk.model.api.ItemFilter
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.SortOrder
import org.koin.android.ext.android.inject
import timber.log.Timber

class LibraryHeroFragment : Fragment() {
	private val api: ApiClient by inject()
	private val navigationRepository: NavigationRepository by inject()
	private val playbackHelper: PlaybackHelper by inject()
	private val itemMutationRepository: ItemMutationRepository by inject()

	/**
	 * The only list the screen renders; loads and favorite toggles both replace its value rather
	 * than changing it in place.
	 */
	private val items = MutableStateFlow<List<BaseItemDto>>(emptyList())
	private var favoritesOnly = false
	private var folder: BaseItemDto? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		favoritesOnly = requireArguments().getBoolean("favorites_only", false)
		// In favorites mode no folder is decoded and folder stays null; otherwise the folder item
		// is read as JSON from the "folder" argument.
		folder = if (!favoritesOnly) {
			Json.decodeFromString<BaseItemDto?>(requireArguments().getString("folder").orEmpty())
		} else {
			null
		}
		// Loading starts before any view exists; because items is a state flow, the view shows
		// whatever value is current when it begins collecting.
		loadItems()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = content {
		val libraryItems by items.collectAsState()

		JellyfinTheme {
			// The callbacks are wrapped in remember, so the same lambda instances are kept across
			// recompositions.
			LibraryHeroScreen(
				items = libraryItems,
				title = if (favoritesOnly) "My List" else folder?.name,
				api = api,
				onItemClick = remember { { item -> navigationRepository.navigate(Destinations.itemDetails(item.id)) } },
				onItemPlay = remember { { item -> playbackHelper.retrieveAndPlay(item.id, false, requireContext()) } },
				onItemFavorite = remember {
					{ item ->
						lifecycleScope.launch {
							// Any exception from setFavorite is caught here and leaves the list
							// unchanged.
							runCatching {
								// The new state is the opposite of the current flag; missing
								// userData counts as not favorite, so the toggle sets it to true.
								val shouldFavorite = item.userData?.isFavorite != true
								itemMutationRepository.setFavorite(item.id, shouldFavorite)
							}.onSuccess { updatedItem ->
								items.value = items.value.mapNotNull { current ->
									when (current.id) {
										// Only the tapped entry is replaced, merged with the
										// returned user data. In favorites mode an entry that is
										// no longer a favorite maps to null and mapNotNull drops
										// it, so removing one of five entries from My List leaves
										// four.
										item.id -> current.copyWithUserData(updatedItem).takeUnless {
											favoritesOnly && !updatedItem.isFavorite
										}
										else -> current
									}
								}
							}
						}
					}
				},
			)
		}
	}

	private fun loadItems() {
		lifecycleScope.launch(Dispatchers.IO) {
			// The folder is read once into a local before the request is built.
			val currentFolder = folder
			runCatching {
				// Favorites mode searches recursively with no parent, returning up to 100 favorite
				// movies and series sorted by name.
				val response = if (favoritesOnly) {
					api.itemsApi.getItems(
						includeItemTypes = setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES),
						filters = setOf(ItemFilter.IS_FAVORITE),
						sortBy = setOf(ItemSortBy.SORT_NAME),
						fields = ItemRepository.browseFields,
						limit = 100,
						recursive = true,
						imageTypeLimit = 1,
						enableImageTypes = setOf(ImageType.BACKDROP, ImageType.PRIMARY, ImageType.THUMB, ImageType.LOGO),
						collapseBoxSetItems = false,
					)
				} else {
					api.itemsApi.getItems(
						parentId = currentFolder?.id,
						includeItemTypes = when (currentFolder?.collectionType) {
							CollectionType.TVSHOWS -> setOf(BaseItemKind.SERIES)
							CollectionType.MOVIES -> setOf(BaseItemKind.MOVIE)
							else -> setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES)
						},
						sortBy = setOf(ItemSortBy.DATE_CREATED),
						sortOrder = setOf(SortOrder.DESCENDING),
						fields = ItemRepository.browseFields,
						limit = 100,
						recursive = true,
						imageTypeLimit = 1,
						enableImageTypes = setOf(ImageType.BACKDROP, ImageType.PRIMARY, ImageType.THUMB, ImageType.LOGO),
						collapseBoxSetItems = false,
					)
				}
				response.content.items
			}.onSuccess {
				// The request runs on IO and the result is published on Main. On failure the error
				// is only logged and the list keeps its previous value.
				withContext(Dispatchers.Main) { items.value = it }
			}.onFailure {
				Timber.e(it, "Unable to load immersive library hero")
			}
		}
	}
}
