/*
 * Shows a full-screen detail page for one media item on a TV layout. The fragment reads an item id
 * from its arguments and starts coroutines on the IO dispatcher that fetch the item, its seasons
 * or episodes, and similar items. Each result is written into a MutableStateFlow on the main
 * thread. onCreateView collects those flows and renders DetailScreen once the item is present, and
 * user actions come back as callbacks that play, toggle the favorite, load another season's
 * episodes or navigate. DetailScreen layers a backdrop and gradients under a LazyColumn, and
 * counter states turn focus changes into scrolls.
 */
package org.daldano.androidtv.ui.itemdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.compose.content
import androidx.lifecycle.lifecycleScope
import coil3.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.daldano.androidtv.data.repository.ItemMutationRepository
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.androidtv.data.service.BackgroundService
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemBackdropImages
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.androidtv.util.apiclient.parentImages
import org.daldano.androidtv.util.sdk.compat.JavaCompat
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.api.client.extensions.libraryApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.BaseItemPerson
import org.daldano.sdk.model.api.ImageType
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.PersonKind
import org.daldano.sdk.model.api.request.GetSimilarItemsRequest
import org.koin.android.ext.android.inject
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/**
 * Holds the loaded data as state flows that live as long as the fragment, not the compose view;
 * every write to them happens on the main thread, either inside withContext(Dispatchers.Main) or
 * in a lifecycleScope launch without a dispatcher.
 */
class FullDetailsComposeFragment : Fragment() {
	private val api by inject<ApiClient>()
	private val navigationRepository by inject<NavigationRepository>()
	private val playbackHelper by inject<PlaybackHelper>()
	private val itemMutationRepository by inject<ItemMutationRepository>()
	val backgroundService by inject<BackgroundService>()

	/**
	 * Stays null until the first successful load, and until then the compose content draws
	 * nothing.
	 */
	val item = MutableStateFlow<BaseItemDto?>(null)
	val seasons = MutableStateFlow<List<BaseItemDto>>(emptyList())
	val episodes = MutableStateFlow<List<BaseItemDto>>(emptyList())
	/**
	 * Starts at 0 to match loadSeasons, which loads the first season's episodes; it is not reset
	 * when seasons reload.
	 */
	private val selectedSeasonIndex = MutableStateFlow(0)
	val similarItems = MutableStateFlow<List<BaseItemDto>>(emptyList())
	// The running episode request; a newer one cancels it, so only the last season chosen is shown.
	private var episodesJob: Job? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The "ItemId" argument must be a UUID string; if the arguments or the key are missing, or
		// the value is malformed, this line throws and the fragment fails to create.
		val itemId = UUID.fromString(requireArguments().getString("ItemId"))
		// Loading starts here rather than in onCreateView, so a recreated view reuses the flows
		// instead of fetching again.
		loadItem(itemId)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// content {} builds a ComposeView whose composition collects the flows below, so any later
		// flow write recomposes the screen.
		return content {
			val baseItem by item.collectAsState()
			val seasonList by seasons.collectAsState()
			val episodeList by episodes.collectAsState()
			val selectedSeason by selectedSeasonIndex.collectAsState()
			val similarList by similarItems.collectAsState()

			JellyfinTheme {
				// Nothing is drawn until the item has loaded; the seasons, episodes and similar
				// items that arrive earlier simply wait in their flows.
				baseItem?.let { dto ->
					DetailScreen(
						item = dto,
						seasons = seasonList,
						episodes = episodeList,
						selectedSeasonIndex = selectedSeason,
						similarItems = similarList,
						api = api,
						onPlay = { playbackHelper.retrieveAndPlay(it.id, false, requireContext()) },
						onToggleFavorite = { toggleFavorite() },
						onSeasonSelected = { index ->
							selectedSeasonIndex.value = index
							loadEpisodes(seasonList[index].id)
						},
						onOpenSimilar = { navigationRepository.navigate(Destinations.itemDetails(it.id)) },
						onOpenPerson = { navigationRepository.navigate(Destinations.itemDetails(it.id)) },
					)
				}
			}
		}
	}

	/**
	 * Starts two independent fetches, the item and its similar items, which may finish in either
	 * order.
	 */
	private fun loadItem(id: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			// A failure shows a message; item, seasons and episodes keep their previous values.
			runCatching {
				api.userLibraryApi.getItem(itemId = id).content
			}.onSuccess {
				withContext(Dispatchers.Main) {
					item.value = it
					backgroundService.setBackground(it, true)
					// For a series the chain is seasons, then the first season's episodes; a
					// season item loads its own episodes directly; any other kind loads neither.
					if (it.type == BaseItemKind.SERIES) {
						loadSeasons(it.id)
					} else if (it.type == BaseItemKind.SEASON) {
						loadEpisodes(it.id)
					}
				}
			}.onFailure {
				withContext(Dispatchers.Main) { Toast.makeText(requireContext(), "Could not load this item", Toast.LENGTH_SHORT).show() }
			}
		}
		// Runs alongside the item request and keys on the requested id, not on the fetched item.
		loadSimilarItems(id)
	}

	/**
	 * A failed request is ignored, so seasons stays empty and the season tabs are not shown.
	 */
	fun loadSeasons(seriesId: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			runCatching {
				api.itemsApi.getItems(
					parentId = seriesId,
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.SEASON),
					sortBy = setOf(ItemSortBy.INDEX_NUMBER),
				).content.items
			}.onSuccess {
				withContext(Dispatchers.Main) {
					seasons.value = it
					// Loading index 0 keeps the episode list in line with the initial
					// selectedSeasonIndex; an empty season list leaves episodes as they were.
					if (it.isNotEmpty()) loadEpisodes(it[0].id)
				}
			}
		}
	}

	fun loadEpisodes(seasonId: UUID) {
		// Cancelling first means that quickly switching seasons from 1 to 2 to 3 leaves only the
		// season 3 request able to publish its result.
		episodesJob?.cancel()
		episodesJob = lifecycleScope.launch(Dispatchers.IO) {
			runCatching {
				api.itemsApi.getItems(
					parentId = seasonId,
					fields = ItemRepository.browseFields,
					includeItemTypes = setOf(BaseItemKind.EPISODE),
					sortBy = setOf(ItemSortBy.INDEX_NUMBER),
					imageTypeLimit = 1,
				).content.items
			}.onSuccess {
				// A cancelled job cannot assign here, because withContext throws on a cancelled
				// coroutine before the block runs.
				withContext(Dispatchers.Main) { episodes.value = it }
			}
		}
	}

	private fun loadSimilarItems(id: UUID) {
		lifecycleScope.launch(Dispatchers.IO) {
			runCatching {
				// Asks for at most 12 similar items; on failure the list stays empty and its
				// section is hidden.
				api.libraryApi.getSimilarItems(
					GetSimilarItemsRequest(
						itemId = id,
						limit = 12,
						fields = ItemRepository.browseFields,
					),
				).content.items
			}.onSuccess {
				withContext(Dispatchers.Main) { similarItems.value = it }
			}
		}
	}

	/**
	 * Does nothing before the item has loaded.
	 */
	private fun toggleFavorite() {
		val current = item.value ?: return
		lifecycleScope.launch {
			runCatching {
				// Requests the opposite of the current flag; missing user data or a missing flag
				// counts as not a favorite, so the request sets it to true.
				itemMutationRepository.setFavorite(current.id, current.userData?.isFavorite?.not() ?: true)
			}.onSuccess {
				// The new item value carries the returned user data, which recomposes the header
				// so the favorite state follows the repository's answer; on failure the item is
				// left unchanged.
				item.value = JavaCompat.copyWithUserData(current, it)
			}
		}
	}
}

/**
 * Has no state of its own beyond focus, scroll and entry animation; all data comes in as
 * parameters and every action goes out through the callbacks.
 */
@Composable
private fun DetailScreen(
	item: BaseItemDto,
	seasons: List<BaseItemDto>,
	episodes: List<BaseItemDto>,
	selectedSeasonIndex: Int,
	similarItems: List<BaseItemDto>,
	api: ApiClient,
	onPlay: (BaseItemDto) -> Unit,
	onToggleFavorite: () -> Unit,
	onSeasonSelected: (Int) -> Unit,
	onOpenSimilar: (BaseItemDto) -> Unit,
	onOpenPerson: (BaseItemPerson) -> Unit,
) {
	// Passed down to the play button so the effect below can focus it when a new item arrives.
	val playFocusRequester = remember { FocusRequester() }
	val listState = rememberLazyListState()
	// Counters bumped on focus changes to trigger the scroll effects below
	val scrollToTopSignal = remember { mutableStateOf(0) }
	val scrollToDetailsSignal = remember { mutableStateOf(0) }
	// Becomes true once the hero header (list index 0) is no longer the first visible row;
	// derivedStateOf recomposes only when this boolean flips, not on every scroll offset.
	val detailsScrolled = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
	LaunchedEffect(item.id) {
		// runCatching covers the case where the requester is not yet attached to a node, in which
		// case requestFocus throws.
		runCatching { playFocusRequester.requestFocus() }
	}
	LaunchedEffect(scrollToTopSignal.value) {
		// Skips the initial run with value 0, so the list only scrolls after a real focus event;
		// each increment restarts this effect.
		if (scrollToTopSignal.value > 0) {
			listState.animateScrollToItem(0)
		}
	}
	LaunchedEffect(scrollToDetailsSignal.value) {
		if (scrollToDetailsSignal.value > 0) {
			// Index 1 is always the logo row, because the hero and logo items are always emitted
			// first, so focusing seasons or episodes brings the logo to the top.
			listState.animateScrollToItem(1)
		}
	}

	// Flipping this after the first composition animates the backdrop and list from alpha 0 and
	// scale 1.06 to alpha 1 and scale 1 over 420 ms; because the state is not keyed, the fade
	// plays once per DetailScreen composition.
	var entered by remember { mutableStateOf(false) }
	LaunchedEffect(item.id) { entered = true }
	val enterAlpha by animateFloatAsState(
		targetValue = if (entered) 1f else 0f,
		animationSpec = tween(420),
		label = "detailEnterAlpha",
	)
	val enterScale by animateFloatAsState(
		targetValue = if (entered) 1f else 1.06f,
		animationSpec = tween(420),
		label = "detailEnterScale",
	)
	// The hero is as tall as the screen in dp, so the header alone fills the first screen.
	val heroHeight = LocalConfiguration.current.screenHeightDp.dp

	Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
		// Prefers the item's own backdrops and falls back to its parent's; with neither, the url
		// is null and the image stays empty.
		val backdropUrl = remember(item) {
			(item.itemBackdropImages + item.parentBackdropImages).firstOrNull()?.getUrl(api, 1920)
		}
		val castPeople = remember(item) {
			// Keeps only actors, at most 12; null people gives an empty list, which also hides the
			// cast section.
			item.people?.filter { it.type == PersonKind.ACTOR }?.take(12) ?: emptyList()
		}
		AsyncImage(
			model = backdropUrl,
			contentDescription = null,
			modifier = Modifier
				.fillMaxWidth()
				.height(heroHeight)
				.blur(if (detailsScrolled.value) 34.dp else 0.dp)
				.graphicsLayer {
					alpha = enterAlpha
					scaleX = enterScale
					scaleY = enterScale
				},
			contentScale = ContentScale.Crop,
			alignment = Alignment.TopCenter,
		)
		// Fades the lower half of the backdrop into black so the header text and the list below it
		// stay readable.
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.height(heroHeight)
				.background(
					Brush.verticalGradient(
						0.0f to Color.Transparent,
						0.5f to Color.Transparent,
						0.85f to Color.Black.copy(alpha = 0.75f),
						1.0f to Color.Black,
					),
				),
		)
		// Darkens the left side, where the header column sits, and leaves the right 25% untouched.
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.height(heroHeight)
				.background(
					Brush.horizontalGradient(
						0.0f to Color.Black.copy(alpha = 0.82f),
						0.45f to Color.Black.copy(alpha = 0.18f),
						0.75f to Color.Transparent,
					),
				),
		)
		// Drawn after the backdrop but before the LazyColumn, so the dim layer covers the image
		// but not the list.
		if (detailsScrolled.value) {
			Box(
				modifier = Modifier
					.fillMaxSize()
					.background(Color(0xB50B1018)),
			)
		}

		// Only the alpha follows the entry animation here; the scale applies just to the backdrop.
		LazyColumn(
			state = listState,
			modifier = Modifier
				.fillMaxSize()
				.graphicsLayer { alpha = enterAlpha },
		) {
			item {
				SiloDetailHeroHeader(
					item = item,
					api = api,
					heroHeight = heroHeight,
					castPeople = castPeople,
					previewItems = episodes.take(4),
					onPlay = onPlay,
					onToggleFavorite = onToggleFavorite,
					playFocusRequester = playFocusRequester,
					onHeaderFocused = { scrollToTopSignal.value = scrollToTopSignal.value + 1 },
				)
			}
			item {
				ScrolledDetailLogo(item = item, api = api)
			}
			// Empty sections are left out entirely, so indices after 1 shift, while indices 0 and
			// 1 stay fixed for the scroll effects.
			if (seasons.isNotEmpty()) {
				item {
					SeasonTabsSection(
						seasons = seasons,
						selectedIndex = selectedSeasonIndex,
						onSelected = onSeasonSelected,
						onFocused = { scrollToDetailsSignal.value = scrollToDetailsSignal.value + 1 },
					)
				}
			}
			if (episodes.isNotEmpty()) {
				item {
					EpisodeSection(
						episodes = episodes,
						api = api,
						onPlay = onPlay,
						onFocused = { scrollToDetailsSignal.value = scrollToDetailsSignal.value + 1 },
					)
				}
			}
			if (similarItems.isNotEmpty()) {
				item {
					MoreLikeThisSection(
						items = similarItems,
						api = api,
						onOpen = onOpenSimilar,
					)
				}
			}
			if (castPeople.isNotEmpty()) {
				item {
					CastCrewSection(
						people = castPeople,
						api = api,
						onOpenPerson = onOpenPerson,
					)
				}
			}
			// Bottom space so the last section does not sit against the screen edge when scrolled
			// fully.
			item {
				Spacer(modifier = Modifier.height(54.dp))
			}
		}
	}
}
/**
 * Uses the item's own logo, then the parent's, and shows the item name as bold text when neither
 * exists.
 */
@Composable
fun ScrolledDetailLogo(
	item: BaseItemDto,
	api: ApiClient,
) {
	val logo = remember(item) { item.itemImages[ImageType.LOGO] ?: item.parentImages[ImageType.LOGO] }
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(92.dp),
		contentAlignment = Alignment.Center,
	) {
		if (logo != null) {
			AsyncImage(
				model = logo.getUrl(api, 900),
				contentDescription = item.name,
				modifier = Modifier.width(230.dp).height(62.dp),
				contentScale = ContentScale.Fit,
			)
		} else {
			Text(
				text = item.name.orEmpty(),
				color = Color.White,
				fontSize = 30.sp,
				fontWeight = FontWeight.Bold,
				maxLines = 1,
				overflow = TextOverflow.Ellipsis,
			)
		}
	}
}
/**
 * Lays out the hero: a bottom-left column with logo or title, meta line, overview, detail line and
 * action buttons; a starring line at the bottom right; and, for series only, a row of four preview
 * thumbnails.
 */
@Composable
fun SiloDetailHeroHeader(
	item: BaseItemDto,
	api: ApiClient,
	heroHeight: Dp,
	castPeople: List<BaseItemPerson>,
	previewItems: List<BaseItemDto>,
	onPlay: (BaseItemDto) -> Unit,
	onToggleFavorite: () -> Unit,
	playFocusRequester: FocusRequester,
	onHeaderFocused: () -> Unit,
) {
	val favFocusRequester = remember { FocusRequester() }
	val logo = remember(item) { item.itemImages[ImageType.LOGO] ?: item.parentImages[ImageType.LOGO] }
	val fallbackPreview = remember(item) { (item.itemBackdropImages + item.parentBackdropImages).firstOrNull() }
	// At most five names, taken in order from the already filtered actors and skipping those
	// without a name.
	val starring = remember(castPeople) { castPeople.mapNotNull { it.name }.take(5) }
	val typeLabel = if (item.type == BaseItemKind.SERIES) "Tv-programma" else "Film"
	// For a series with genres Drama, Crime and Thriller this gives "Tv-programma · Drama ·
	// Crime"; for any other kind the first entry is "Film".
	val metaLine = buildList {
		add(typeLabel)
		item.genres?.take(2)?.let { addAll(it) }
	}.joinToString(" · ")
	val detailLine = buildList {
		// The year is used only when premiereDate is null, since add returns true and keeps the
		// elvis from firing otherwise; dates are formatted with English month names.
		item.premiereDate?.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH))?.let { add(it) }
			?: item.productionYear?.let { add(it.toString()) }
		// Ticks are divided by 10,000,000 per second and then by 60, truncating, so 54,000,000,000
		// ticks show as "90 min"; zero or null runtimes are left out.
		item.runTimeTicks?.takeIf { it > 0L }?.let { add("${it / 10_000_000L / 60L} min") }
		item.officialRating?.let { add(it) }
	}.joinToString(" · ")

	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(heroHeight)
			.clipToBounds(),
	) {
		// The column takes 43% of the width and is anchored to the bottom left, above the preview
		// row.
		Column(
			modifier = Modifier
				.align(Alignment.BottomStart)
				.fillMaxWidth(0.43f)
				.padding(start = 46.dp, bottom = 48.dp),
			verticalArrangement = Arrangement.spacedBy(6.dp),
			horizontalAlignment = Alignment.Start,
		) {
			if (logo != null) {
				AsyncImage(
					model = logo.getUrl(api, 900),
					contentDescription = item.name,
					modifier = Modifier.height(56.dp).fillMaxWidth(0.68f),
					contentScale = ContentScale.Fit,
					alignment = Alignment.BottomStart,
				)
			} else {
				Text(
					text = item.name.orEmpty(),
					color = Color.White,
					fontSize = 34.sp,
					fontWeight = FontWeight.Bold,
					maxLines = 2,
					overflow = TextOverflow.Ellipsis,
				)
			}
			Row(
				verticalAlignment = Alignment.CenterVertically,
				horizontalArrangement = Arrangement.spacedBy(6.dp),
			) {
				// A 16 dp circular badge with fixed text, shown for every item kind.
				Box(
					modifier = Modifier
						.size(16.dp)
						.clip(CircleShape)
						.background(Color.Black.copy(alpha = 0.68f)),
					contentAlignment = Alignment.Center,
				) {
					Text(
						text = "tv+",
						color = Color.White,
						fontSize = 6.sp,
						fontWeight = FontWeight.Bold,
					)
				}
				Text(
					text = metaLine,
					color = Color.White.copy(alpha = 0.9f),
					fontSize = 11.sp,
					fontWeight = FontWeight.Medium,
				)
			}
			// Blank overviews are skipped instead of leaving an empty two-line gap.
			item.overview?.takeIf { it.isNotBlank() }?.let {
				Text(
					text = it,
					color = Color.White.copy(alpha = 0.9f),
					fontSize = 11.sp,
					lineHeight = 14.sp,
					maxLines = 2,
					overflow = TextOverflow.Ellipsis,
				)
			}
			if (detailLine.isNotBlank()) {
				Text(
					text = detailLine,
					color = Color.White.copy(alpha = 0.78f),
					fontSize = 10.sp,
				)
			}
			// An unbounded wrapContentWidth lets the buttons grow wider than the 43% column
			// instead of being squeezed.
			DetailActionButtons(
				item = item,
				isFavorite = item.userData?.isFavorite == true,
				playFocusRequester = playFocusRequester,
				favFocusRequester = favFocusRequester,
				onPlay = onPlay,
				onToggleFavorite = onToggleFavorite,
				onHeaderFocused = onHeaderFocused,
				modifier = Modifier.wrapContentWidth(Alignment.Start, unbounded = true).padding(top = 8.dp),
			)
		}

		// Anchored bottom right in 27% of the width, independent of the left column.
		if (starring.isNotEmpty()) {
			Text(
				text = "Starring ${starring.joinToString(", ")}",
				color = Color.White.copy(alpha = 0.7f),
				fontSize = 10.sp,
				maxLines = 2,
				overflow = TextOverflow.Ellipsis,
				modifier = Modifier
					.align(Alignment.BottomEnd)
					.fillMaxWidth(0.27f)
					.padding(end = 38.dp, bottom = 50.dp),
			)
		}

		// The row is aligned to the bottom and then pushed 56 dp down, and clipToBounds cuts it at
		// the hero edge, so only the top 22 dp of each 78 dp card shows until the list scrolls.
		if (item.type == BaseItemKind.SERIES) {
			Row(
				modifier = Modifier
					.align(Alignment.BottomStart)
					.offset(y = 56.dp)
					.padding(start = 46.dp),
				verticalAlignment = Alignment.Top,
				horizontalArrangement = Arrangement.spacedBy(10.dp),
			) {
				// There are always four slots; when fewer episodes have loaded, the extra slots
				// still appear.
				repeat(4) { index ->
					val preview = previewItems.getOrNull(index)
					// Image preference per slot: the episode's first backdrop, then its primary
					// image, then the series backdrop, so even empty slots show a picture when the
					// series has one.
					val previewImage = remember(preview, fallbackPreview) {
						preview?.let { it.itemBackdropImages.firstOrNull() }
							?: preview?.let { it.itemImages[ImageType.PRIMARY] }
							?: fallbackPreview
					}
					Box(
						modifier = Modifier
							.width(138.dp)
							.height(78.dp)
							.clip(RoundedCornerShape(8.dp))
							.background(Color(0xFF25272D)),
						contentAlignment = Alignment.TopStart,
					) {
						if (previewImage != null) {
							AsyncImage(
								model = previewImage.getUrl(api, 500),
								contentDescription = null,
								contentScale = ContentScale.Crop,
								modifier = Modifier.fillMaxSize(),
							)
						}
						// Empty slots get a darker scrim (0.18) than filled ones (0.06), which
						// sets them apart when they show the fallback image.
						Box(
							modifier = Modifier
								.fillMaxSize()
								.background(Color.Black.copy(alpha = if (preview == null) 0.18f else 0.06f)),
						)
					}
				}
			}
		}
	}
}
/**
 * An alternative hero layout: a logo or title column placed high up, and a bottom row with
 * fixed-width action buttons next to the overview, starring line and details.
 */
@Composable
private fun DetailHeroHeader(
	item: BaseItemDto,
	api: ApiClient,
	heroHeight: Dp,
	castPeople: List<BaseItemPerson>,
	onPlay: (BaseItemDto) -> Unit,
	onToggleFavorite: () -> Unit,
	playFocusRequester: FocusRequester,
	onHeaderFocused: () -> Unit,
) {
	val favFocusRequester = remember { FocusRequester() }
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(heroHeight),
	) {
		Column(
			modifier = Modifier
				.align(Alignment.BottomStart)
				.fillMaxWidth(0.45f)
				.padding(start = 46.dp, bottom = 238.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			val logo = remember(item) { item.itemImages[ImageType.LOGO] ?: item.parentImages[ImageType.LOGO] }
			if (logo != null) {
				AsyncImage(
					model = logo.getUrl(api, 1000),
					contentDescription = item.name,
					modifier = Modifier.height(68.dp).fillMaxWidth(0.78f),
					contentScale = ContentScale.Fit,
					alignment = Alignment.TopStart,
				)
			} else {
				Text(
					text = item.name.orEmpty(),
					color = Color.White,
					fontSize = 36.sp,
					fontWeight = FontWeight.Bold,
					letterSpacing = 1.sp,
					maxLines = 2,
					overflow = TextOverflow.Ellipsis,
				)
			}
		}
		Column(
			modifier = Modifier
				.align(Alignment.BottomStart)
				.fillMaxWidth()
				.padding(start = 46.dp, end = 46.dp, bottom = 46.dp),
			verticalArrangement = Arrangement.spacedBy(12.dp),
		) {
			Row(
				verticalAlignment = Alignment.Top,
				horizontalArrangement = Arrangement.spacedBy(28.dp),
			) {
				DetailActionButtons(
					item = item,
					isFavorite = item.userData?.isFavorite == true,
					playFocusRequester = playFocusRequester,
					favFocusRequester = favFocusRequester,
					onPlay = onPlay,
					onToggleFavorite = onToggleFavorite,
					onHeaderFocused = onHeaderFocused,
					modifier = Modifier.width(280.dp),
				)
				Column(
					modifier = Modifier.weight(1f),
					verticalArrangement = Arrangement.spacedBy(8.dp),
				) {
					item.overview?.takeIf { it.isNotBlank() }?.let {
						Text(
							text = it,
							color = Color.White.copy(alpha = 0.92f),
							fontSize = 13.sp,
							lineHeight = 17.sp,
							maxLines = 3,
							overflow = TextOverflow.Ellipsis,
						)
					}
					// Allows up to eight names but shows them on a single ellipsized line.
					val starring = remember(castPeople) { castPeople.mapNotNull { it.name }.take(8) }
					if (starring.isNotEmpty()) {
						Text(
							text = "Starring ${starring.joinToString(", ")}",
							color = Color.White.copy(alpha = 0.7f),
							fontSize = 11.sp,
							maxLines = 1,
							overflow = TextOverflow.Ellipsis,
						)
					}
					// Genres come first here, then year and runtime with wider separators; for
					// example "Drama  ·  2021  ·  90 min", with the rating drawn separately as a
					// bordered badge.
					val details = buildList {
						item.genres?.take(2)?.let { addAll(it) }
						item.productionYear?.let { add(it.toString()) }
						item.runTimeTicks?.takeIf { it > 0L }?.let { add("${it / 10_000_000L / 60L} min") }
					}.joinToString("  ·  ")
					// The row is shown when either the joined details or the rating exists, so a
					// rating alone still appears.
					if (details.isNotBlank() || item.officialRating != null) {
						Row(
							verticalAlignment = Alignment.CenterVertically,
							horizontalArrangement = Arrangement.spacedBy(10.dp),
							modifier = Modifier.padding(top = 4.dp),
						) {
							if (details.isNotBlank()) {
								Text(
									text = details,
									color = Color.White.copy(alpha = 0.7f),
									fontSize = 13.sp,
								)
							}
							item.officialRating?.let {
								Text(
									text = it,
									color = Color.White.copy(alpha = 0.9f),
									fontSize = 11.sp,
									fontWeight = FontWeight.Bold,
									modifier = Modifier
										.border(1.dp, Color.White.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
										.padding(horizontal = 6.dp, vertical = 1.dp),
								)
							}
						}
					}
				}
			}
		}
	}
}
