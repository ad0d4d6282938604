/*
 * Home screen made of leanback rows. onCreate maps each row class to a presenter and starts the
 * hero and spotlight view models loading. It then fetches the user's library views and the TV
 * channels off the main thread and passes them, with continue-watching and My List rows, to
 * setupRows. Hero actions come back through play, onHeroItemSelected and onNavigate, which turns a
 * menu index into a destination or the logout dialog. The frame made in onCreateView carries the
 * rows and any dialog.
 */
package org.daldano.androidtv.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.vectorResource
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.repository.AuthenticationRepository
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.base.dialog.ConfirmationDialog
import org.daldano.androidtv.ui.itemhandling.BaseItemDtoBaseRowItem
import org.daldano.androidtv.ui.itemhandling.ItemRowAdapter
import org.daldano.androidtv.ui.navigation.Destination
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.androidtv.ui.presentation.CardPresenter
import org.daldano.androidtv.ui.presentation.ContinueWatchingRowPresenter
import org.daldano.androidtv.ui.presentation.CustomListRowPresenter
import org.daldano.androidtv.ui.presentation.EpisodePresenter
import org.daldano.androidtv.ui.presentation.MutableObjectAdapter
import org.daldano.androidtv.update.UpdateNotices
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.api.client.extensions.userViewsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.CollectionType
import org.daldano.sdk.model.api.ItemSortBy
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class HomeRowsFragment : RowsSupportFragment() {
	private val api by inject<ApiClient>()
	private val navigationRepository by inject<NavigationRepository>()
	private val playbackHelper by inject<PlaybackHelper>()
	private val updateNotices by inject<UpdateNotices>()
	internal val sessionRepository by inject<SessionRepository>()
	internal val authenticationRepository by inject<AuthenticationRepository>()
	internal val heroViewModel by viewModel<HomeHeroViewModel>()
	internal val spotlightViewModel by viewModel<SpotlightViewModel>()

	/**
	 * Built once on first use; onResume, open and the logout dialog all set activeNavigation on
	 * this same instance.
	 */
	internal val heroRow by lazy {
		HeroRow(heroViewModel.items, heroViewModel.resumeItems, heroViewModel.featuredTrailerUrl, heroViewModel.heroTrailerUrls)
	}
	internal val notificationsRow: HomeFragmentRow by lazy {
		// Each emitted notice list becomes one card per manifest.
		OptionalHomeFragmentRow("Notifications", updateNotices.notices.map { it.map(::UpdateNoticeRowItem) }, lifecycleScope)
	}
	internal val nowPlaying: HomeFragmentRow by lazy {
		// A null now-playing item becomes an empty list, which keeps this row out of the rows;
		// otherwise the row holds a single card.
		OptionalHomeFragmentRow("Now Playing", playbackHelper.nowPlaying.map { listOfNotNull(it?.let(::BaseItemDtoBaseRowItem)) }, lifecycleScope)
	}
	internal val helper by lazy { HomeFragmentHelper(api, lifecycleScope) }
	/**
	 * Read by onNavigate; while it is empty, every library menu entry finds nothing and open
	 * resets the menu to Home.
	 */
	internal var navigationViews: List<BaseItemDto> = emptyList()

	private var dialogHost: FrameLayout? = null
	/**
	 * False until the first onResume, so only later resumes reset the menu and refresh the rows.
	 */
	private var returning = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// ClassPresenterSelector picks the presenter registered for a row's class, or for its
		// nearest registered superclass, so a new row type needs its class registered here.
		adapter = MutableObjectAdapter<Row>(ClassPresenterSelector().apply {
			addClassPresenter(HeroRow::class.java, HeroRowPresenter(
				onPlay = ::play,
				onToggleFavorite = heroViewModel::toggleFavorite,
				onOpenDetail = HeroItemSelectedRef(this@HomeRowsFragment),
				onNavigate = ::onNavigate,
			))
			addClassPresenter(ContinueWatchingListRow::class.java, ContinueWatchingRowPresenter())
			addClassPresenter(ListRow::class.java, CustomListRowPresenter())
			addClassPresenter(SpotlightRow::class.java, SpotlightRowPresenter(onOpen = HeroItemSelectedRef(this@HomeRowsFragment)))
			addClassPresenter(LiveTvChannelsRow::class.java, LiveTvChannelsRowPresenter(onPlay = ::play))
		})
		// Handles clicks on ordinary cards. A media card opens its detail screen and does nothing
		// without an item, an update card applies its manifest in a coroutine, and other items are
		// ignored.
		onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
			when (item) {
				is BaseItemDtoBaseRowItem -> item.baseItem?.let(::onHeroItemSelected)
				is UpdateNoticeRowItem -> lifecycleScope.launch { updateNotices.apply(requireContext(), item.manifest) }
			}
		}

		heroViewModel.loadItems()
		spotlightViewModel.load()
		lifecycleScope.launch {
			// The two requests run one after the other, and load turns an API failure into an
			// empty list, so setupRows still runs when either fails.
			val views = load { api.userViewsApi.getUserViews().content.items }
			val channels = load {
				api.itemsApi.getItems(
					includeItemTypes = setOf(BaseItemKind.TV_CHANNEL),
					recursive = true,
					fields = ItemRepository.browseFields,
					imageTypeLimit = 1,
				).content.items
			}
			// Uses EpisodePresenter and ignores the card presenter passed in; followsUserState
			// lets this row and My List reload on return.
			val continueWatchingRow = HomeFragmentRow { _, _, rowsAdapter ->
				val rowAdapter = ItemRowAdapter(EpisodePresenter(), lifecycleScope, followsUserState = true) { loadContinueWatching(api) }
				rowsAdapter.add(ContinueWatchingListRow(HeaderItem("Continue Watching"), rowAdapter))
				rowAdapter.Retrieve()
			}
			val myListRow = HomeFragmentRow { _, cardPresenter, rowsAdapter ->
				val rowAdapter = ItemRowAdapter(cardPresenter, lifecycleScope, followsUserState = true) {
					// Favourite movies and series sorted by name, with no limit passed, unlike the
					// helper's rows of 25.
					api.itemsApi.getItems(
						isFavorite = true,
						includeItemTypes = setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES),
						recursive = true,
						sortBy = setOf(ItemSortBy.SORT_NAME),
						fields = ItemRepository.browseFields,
						imageTypeLimit = 1,
					).content.items
				}
				rowsAdapter.add(ListRow(HeaderItem("My List"), rowAdapter))
				rowAdapter.Retrieve()
			}
			setupRows(views, continueWatchingRow, channels, listOf(myListRow))
		}
	}

	// The rows sit in a frame that can also hold the logout dialog's ComposeView.
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		FrameLayout(inflater.context).apply {
			// The rows view is inflated with this frame as parent and added first, so a dialog
			// added later draws above it.
			addView(super.onCreateView(inflater, this, savedInstanceState))
			dialogHost = this
		}

	// The shared card pool would otherwise keep this view's cards, typed by this view's presenter
	// mapping, for the next rows view.
	override fun onDestroyView() {
		// Cleared with the view, so a later showLogoutDialog finds no host and shows nothing.
		dialogHost = null
		CardPresenter.recycledViewPool.clear()
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		if (returning) {
			// Index 1 is the Home entry, which onNavigate leaves as is; open falls back to it too.
			heroRow.activeNavigation.value = 1
			lifecycleScope.launch { refreshRows(delayed = false, force = false) }
		}
		returning = true
	}

	fun onHeroItemSelected(item: BaseItemDto) {
		navigationRepository.navigate(Destinations.itemDetails(item.id))
	}

	private fun play(item: BaseItemDto) {
		playbackHelper.retrieveAndPlay(item.id, false, requireContext())
	}

	private fun onNavigate(index: Int) {
		// Example: with three library views, index 6 opens the first and 8 the third, while 9
		// finds none and open resets the menu to Home; 2 and 3 open the first movies or shows
		// library.
		when (index) {
			0 -> open(Destinations.search())
			1 -> Unit
			2 -> open(navigationViews.firstOrNull { it.collectionType == CollectionType.MOVIES }?.let(Destinations::libraryFolder))
			3 -> open(navigationViews.firstOrNull { it.collectionType == CollectionType.TVSHOWS }?.let(Destinations::libraryFolder))
			4 -> open(Destinations.myList)
			5 -> showLogoutDialog()
			else -> open(navigationViews.getOrNull(index - 6)?.let(Destinations::libraryFolder))
		}
	}

	// Without a destination (no such library) the menu stays on Home.
	private fun open(destination: Destination?) {
		if (destination != null) navigationRepository.navigate(destination)
		else heroRow.activeNavigation.value = 1
	}

	private fun showLogoutDialog() {
		val host = dialogHost ?: return
		val dialogView = ComposeView(host.context)
		// Removal is posted, so the dialog view leaves the frame after the current callback
		// returns rather than during it.
		val close = { host.post { host.removeView(dialogView) } }
		dialogView.setContent {
			JellyfinTheme {
				ConfirmationDialog(
					visible = true,
					title = "Log out",
					message = "You will need to sign in again.",
					confirmLabel = "Log out",
					dismissLabel = "Cancel",
					onConfirm = {
						close()
						lifecycleScope.launch { logoutAndRestart() }
					},
					onDismissRequest = {
						close()
						heroRow.activeNavigation.value = 1
					},
					icon = ImageVector.vectorResource(R.drawable.ic_logout),
					destructive = true,
				)
			}
		}
		host.addView(dialogView)
	}

	/**
	 * The request runs on the IO dispatcher; only ApiClientException is caught, so any other
	 * exception reaches the caller.
	 */
	private suspend fun load(request: suspend () -> List<BaseItemDto>): List<BaseItemDto> = try {
		withContext(Dispatchers.IO) { request() }
	} catch (exception: ApiClientException) {
		Timber.w(exception, "Unable to load home data")
		emptyList()
	}
}
