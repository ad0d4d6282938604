/*
 * Draws a full-screen-height home hero with a crossfading backdrop or trailer for the current
 * slide, a gradient scrim, a logo or title, a genre line, an overview, four pill buttons, page
 * dots, an optional resume row and a navigation panel at the top left. The caller owns the slide
 * index, focus and button selection. HomeHero only reads them and asks the caller to move on
 * through onAdvance. A LaunchedEffect keyed on the slide and focus either starts the trailer after
 * three seconds or calls onAdvance after HERO_AUTO_ADVANCE_MS, and the trailer player also calls
 * onAdvance when it ends or fails. The navigation panel shows as a small pill until selectedButton
 * points into the navigation range; it then opens into a scrolling list with the current user and
 * a clock.
 */
package org.daldano.androidtv.ui.home

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.repository.UserRepository
import org.daldano.androidtv.ui.base.Icon
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemBackdropImages
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.androidtv.util.apiclient.parentImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType
import org.koin.compose.koinInject

/**
 * Number of navigation entries before the "CHANNELS & APPS" header. The panel's scroll estimate
 * adds a 35 dp divider for indices at or past it.
 */
private const val FIXED_NAV_ITEM_COUNT = 6
/**
 * Subtracted from the screen height to get the hero height, so at zero the hero fills the full
 * screen height.
 */
private val TOOLBAR_ALLOWANCE = 0.dp
/**
 * Wait before a multi-slide hero calls onAdvance when no trailer will play, for example when the
 * hero is unfocused or the slide has no trailer URL.
 */
const val HERO_AUTO_ADVANCE_MS = 7000L

@Composable
fun HomeHero(
	items: List<BaseItemDto>,
	index: Int,
	focused: Boolean,
	selectedButton: Int,
	navigationItems: List<String>,
	activeNavigation: Int,
	resumeItems: List<BaseItemDto>,
	featuredTrailerUrl: String?,
	heroTrailerUrls: Map<String, String>,
	showResumePreview: Boolean,
	selectedResumeIndex: Int,
	onPlayResume: (BaseItemDto) -> Unit,
	onAdvance: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// Used to build the image URLs for the backdrop, the logo and the resume items.
	val api: ApiClient = koinInject()
	// A new slide starts without its trailer, even before the effect below resets the flag.
	var showTrailer by remember(index, items) { mutableStateOf(false) }
	// An empty list or an out-of-range index gives null, and the Box below then draws nothing
	// inside, not even the navigation.
	val item = items.getOrNull(index)
	// Trailers are looked up by the item id as a string, so a slide with no entry in
	// heroTrailerUrls never plays one.
	val trailerUrl = item?.id?.toString()?.let(heroTrailerUrls::get)

	// Any change of slide, list, trailer URL or focus restarts this effect and cancels a pending
	// delay. Focused with a trailer: after 3 s the trailer shows and the timer stops, because the
	// advance then comes from the trailer ending or failing. Otherwise the slide advances after
	// 7000 ms. A single slide never advances or plays a trailer. Losing focus mid-trailer resets
	// showTrailer, which removes the player and starts the 7 s timer.
	LaunchedEffect(index, items, trailerUrl, focused) {
		showTrailer = false
		if (items.size <= 1) return@LaunchedEffect
		if (focused && trailerUrl != null) {
			delay(3000)
			showTrailer = true
			return@LaunchedEffect
		}
		delay(HERO_AUTO_ADVANCE_MS)
		onAdvance()
	}

	// Used as the last stop of the vertical gradient so the hero's bottom edge blends into the
	// screen background.
	val canvas = JellyfinTheme.colorScheme.background
	val heroHeight = LocalConfiguration.current.screenHeightDp.dp - TOOLBAR_ALLOWANCE

	Box(modifier = modifier.fillMaxWidth().height(heroHeight)) {
		if (item != null) {
		// The key is the pair, so both a slide change and the trailer switch fade over 500 ms. The
		// destructured values belong to the state being drawn, which during a fade may be the
		// outgoing slide.
		Crossfade(
			targetState = item to showTrailer,
			modifier = Modifier.fillMaxSize(),
			animationSpec = tween(500),
			label = "HeroBackdrop",
		) { (backdropItem, playing) ->
			if (trailerUrl != null && playing) {
				// Gets onAdvance as onFinished, so when the trailer ends or hits a playback error
				// the hero moves to the next slide.
				HighPotentialTrailer(
					url = trailerUrl,
					onFinished = onAdvance,
					modifier = Modifier.fillMaxSize(),
				)
			} else {
				// The item's own backdrops come before its parent's, and only the first one is
				// used, at up to 1920 px wide. With neither, the URL is null.
				val backdropUrl = remember(backdropItem) {
					(backdropItem.itemBackdropImages + backdropItem.parentBackdropImages).firstOrNull()?.getUrl(api, maxWidth = 1920)
				}
				AsyncImage(
					model = backdropUrl,
					contentDescription = null,
					modifier = Modifier.fillMaxSize(),
					contentScale = ContentScale.Crop,
					alignment = Alignment.TopCenter,
				)
			}
		}
			// The horizontal scrim darkens the left half behind the text. The vertical one stays
			// clear to 56% height, then darkens and ends nearly opaque in the canvas color.
			Box(
				modifier = Modifier.fillMaxSize()
					.background(Brush.horizontalGradient(0f to Color.Black.copy(alpha = 0.82f), 0.24f to Color.Black.copy(alpha = 0.48f), 0.52f to Color.Transparent))
					.background(Brush.verticalGradient(0f to Color.Transparent, 0.56f to Color.Transparent, 0.82f to Color.Black.copy(alpha = 0.48f), 1f to canvas.copy(alpha = 0.96f))),
			)
		// Values of selectedButton from NAV_BUTTON_BASE upward map to panel indices, so
		// NAV_BUTTON_BASE + 2 selects index 2. Lower values, or no focus, give -1 and the
		// collapsed pill. A zIndex of 20 keeps it above the other layers.
		AppleHomeNavigation(
			selectedIndex = if (focused && selectedButton >= NAV_BUTTON_BASE) selectedButton - NAV_BUTTON_BASE else -1,
			activeIndex = activeNavigation,
			items = navigationItems,
			modifier = Modifier
				.align(Alignment.TopStart)
				.zIndex(20f)
				.padding(start = 22.dp, top = 28.dp, bottom = 14.dp),
		)
			Column(
				modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth(0.39f).padding(start = 46.dp, bottom = 112.dp),
				verticalArrangement = Arrangement.spacedBy(8.dp),
			) {
				// Uses the item's logo, then the parent's. Without either, the uppercased name
				// stands in on one line.
				val logo = remember(item) { item.itemImages[ImageType.LOGO] ?: item.parentImages[ImageType.LOGO] }
				if (logo != null) {
					AsyncImage(
						model = logo.getUrl(api, maxWidth = 1000),
						contentDescription = item.name,
						modifier = Modifier.height(76.dp),
						contentScale = ContentScale.Fit,
						alignment = Alignment.BottomStart,
					)
				} else {
					Text(
						text = item.name.orEmpty().uppercase(Locale.ROOT),
						color = Color.White,
						fontSize = 32.sp,
						fontWeight = FontWeight.Bold,
						letterSpacing = 2.sp,
						maxLines = 1,
						overflow = TextOverflow.Ellipsis,
					)
				}
				Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
					Box(
						modifier = Modifier.size(17.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.72f)),
						contentAlignment = Alignment.Center,
					) {
						Text("tv+", color = Color.White, fontSize = 6.sp, fontWeight = FontWeight.Bold)
					}
					// For a series with genres Drama, Crime and Thriller this reads "Tv-programma
					// · Drama · Crime". With no genres, only the type word remains.
					Text(
						listOf(if (item.type == BaseItemKind.SERIES) "Tv-programma" else "Film").plus(item.genres?.take(2).orEmpty()).joinToString(" · "),
						color = Color.White.copy(alpha = 0.94f),
						fontSize = 13.sp,
						fontWeight = FontWeight.Medium,
					)
					item.officialRating?.let {
						Text(
							text = it,
							color = Color.White.copy(alpha = 0.9f),
							fontSize = 9.sp,
							fontWeight = FontWeight.Bold,
							modifier = Modifier.border(1.dp, Color.White.copy(alpha = 0.5f), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 1.dp),
						)
					}
				}
				// A null or blank overview leaves no text line, so the buttons move up.
				item.overview?.takeIf { it.isNotBlank() }?.let {
					Text(
						text = it,
						color = Color.White.copy(alpha = 0.9f),
						fontSize = 13.sp,
						maxLines = 2,
						overflow = TextOverflow.Ellipsis,
					)
				}
				val isFavorite = item.userData?.isFavorite == true
				Row(
					// The buttons' words may reach past the text column.
					modifier = Modifier.padding(top = 5.dp).wrapContentWidth(Alignment.Start, unbounded = true),
					horizontalArrangement = Arrangement.spacedBy(8.dp),
					verticalAlignment = Alignment.CenterVertically,
				) {
					// selectedButton values 0 to 3 highlight these buttons in order, and only
					// while focused. Here they are drawn only, with no click handling.
					HeroPillButton(focused && selectedButton == 0, ImageVector.vectorResource(R.drawable.ic_play), "Speel af")
					HeroPillButton(focused && selectedButton == 1, ImageVector.vectorResource(if (isFavorite) R.drawable.ic_check else R.drawable.ic_add), "My List")
					HeroPillButton(focused && selectedButton == 2, ImageVector.vectorResource(R.drawable.ic_info), "Info")
					HeroPillButton(focused && selectedButton == 3, ImageVector.vectorResource(R.drawable.ic_arrow_forward), "Next")
				}
			}
			// Dots appear only for more than one slide. The current one is 15 dp wide against 5 dp
			// for the rest.
			if (items.size > 1) {
				Row(
					modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 70.dp),
					horizontalArrangement = Arrangement.spacedBy(5.dp),
					verticalAlignment = Alignment.CenterVertically,
				) {
					items.forEachIndexed { dotIndex, _ ->
						Box(
							modifier = Modifier
								.height(5.dp)
								.width(if (dotIndex == index) 15.dp else 5.dp)
								.clip(RoundedCornerShape(2.5.dp))
								.background(if (dotIndex == index) Color.White else Color.White.copy(alpha = 0.4f)),
						)
					}
				}
			}
			// Shown only when the caller asks and there is something to resume. The 80 dp offset
			// pushes the row below the hero's bottom edge.
			if (showResumePreview && resumeItems.isNotEmpty()) {
				Column(
					modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().offset(y = 80.dp),
					verticalArrangement = Arrangement.spacedBy(10.dp),
				) {
					Text("Continue Watching / Next up", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 46.dp))
					val resumeListState = rememberLazyListState()
					// Scrolls the row each time the selection changes so the selected card comes
					// into view. A negative index means nothing is selected and nothing scrolls.
					LaunchedEffect(selectedResumeIndex) {
						if (selectedResumeIndex >= 0) resumeListState.animateScrollToItem(selectedResumeIndex)
					}
					LazyRow(state = resumeListState, contentPadding = PaddingValues(start = 46.dp, end = 46.dp), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
						// At most the first six resume items are drawn.
						itemsIndexed(resumeItems.take(6)) { resumeIndex, resumeItem ->
							ResumeItem(resumeItem, resumeIndex, selectedResumeIndex, api)
						}
					}
				}
			}
		}
	}
}

/**
 * The player is built once per use of this composable and released when it leaves composition, for
 * example as the crossfade drops the trailer state. rememberUpdatedState lets the listener always
 * call the latest onFinished without registering again. The end of playback and an error are
 * handled the same way.
 */
@Composable
private fun HighPotentialTrailer(
	url: String,
	onFinished: () -> Unit,
	modifier: Modifier = Modifier,
) {
	val context = LocalContext.current
	val currentOnFinished by rememberUpdatedState(onFinished)
	// Remembered without keys, so the URL is read only when the player is first built.
	val player = remember {
		ExoPlayer.Builder(context).build().apply {
			volume = 1f
			setMediaItem(MediaItem.fromUri(url))
			prepare()
			playWhenReady = true
		}
	}
	// Keyed on the player, so the listener is added once. On dispose, removing it before release
	// means no callback reaches onFinished from a released player.
	DisposableEffect(player) {
		val listener = object : Player.Listener {
			override fun onPlaybackStateChanged(playbackState: Int) {
				if (playbackState == Player.STATE_ENDED) currentOnFinished()
			}
			override fun onPlayerError(error: PlaybackException) {
				currentOnFinished()
			}
		}
		player.addListener(listener)
		onDispose {
			player.removeListener(listener)
			player.release()
		}
	}
	// The PlayerView is made once with its controls hidden. update reattaches the same player on
	// recomposition.
	AndroidView(
		factory = { PlayerView(it).apply { useController = false; this.player = player } },
		update = { it.player = player },
		modifier = modifier,
	)
}

@Composable
private fun HeroPillButton(
	selected: Boolean,
	icon: ImageVector,
	label: String,
	modifier: Modifier = Modifier,
) {
	// Selection swaps the colors: a light pill with dark content when selected, a translucent dark
	// pill with white content otherwise.
	val background = if (selected) Color.White else Color.Black.copy(alpha = 0.4f)
	val content = if (selected) Color(0xFF0A0B10) else Color.White
	Row(
		modifier = modifier
			.height(38.dp)
			.clip(RoundedCornerShape(19.dp))
			.background(background)
			.padding(horizontal = 18.dp),
		horizontalArrangement = Arrangement.spacedBy(7.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		Icon(icon, null, modifier = Modifier.size(17.dp), tint = content)
		Text(label, color = content, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
	}
}

@Composable
private fun AppleHomeNavigation(
	selectedIndex: Int,
	activeIndex: Int,
	items: List<String>,
	modifier: Modifier = Modifier,
) {
	// Collapsed mode shows a chevron and a pill with the active entry's label. It falls back to
	// "Home" when activeIndex is outside the list.
	if (selectedIndex < 0) {
		Row(
			modifier = modifier,
			horizontalArrangement = Arrangement.spacedBy(7.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			Text("‹", color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.Normal)
			Row(
				modifier = Modifier
					.width(108.dp)
					.height(40.dp)
					.clip(RoundedCornerShape(20.dp))
					.background(Color.Black.copy(alpha = 0.52f))
					.padding(horizontal = 11.dp),
				horizontalArrangement = Arrangement.spacedBy(8.dp),
				verticalAlignment = Alignment.CenterVertically,
			) {
				Icon(ImageVector.vectorResource(R.drawable.ic_home_filled), null, modifier = Modifier.size(18.dp), tint = Color.White)
				Text(items.getOrElse(activeIndex) { "Home" }, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
			}
		}
		return
	}
	val navigationScroll = rememberScrollState()
	val density = LocalDensity.current
	// Estimates the selected row's top in dp as 66 plus 43 per row, plus 35 past the fixed items,
	// then scrolls so that row sits about 330 dp down. For index 8: 66 + 344 + 35 = 445, minus 330
	// is 115 dp, which is 230 px at density 2. For index 3: 195 - 330 is negative, so the scroll
	// is 0.
	LaunchedEffect(selectedIndex, items.size) {
		val itemHeight = 43f
		val first = 44f + 22f
		val sectionDivider = if (selectedIndex >= FIXED_NAV_ITEM_COUNT) 35f else 0f
		val selectedTopDp = first + selectedIndex * itemHeight + sectionDivider
		val desiredDp = (selectedTopDp - 330f).coerceAtLeast(0f)
		navigationScroll.animateScrollTo((desiredDp * density.density).roundToInt())
	}
	Column(
		modifier = modifier
			.fillMaxHeight()
			.width(284.dp)
			.clip(RoundedCornerShape(26.dp))
			.background(Color(0xE61B1D22))
			.verticalScroll(navigationScroll)
			.padding(horizontal = 16.dp, vertical = 18.dp),
		verticalArrangement = Arrangement.spacedBy(3.dp),
	) {
		// Profile header
		val userRepository = koinInject<UserRepository>()
		// Collected as state so the header follows user changes. With no user the avatar shows "?"
		// and the name is empty.
		val currentUser by userRepository.currentUser.collectAsState()
		// Refreshed every 30 s, so the shown minute can lag by up to that much. The loop ends when
		// the expanded panel leaves composition.
		var clockTime by remember { mutableStateOf(formatClock()) }
		LaunchedEffect(Unit) {
			while (true) {
				clockTime = formatClock()
				delay(30_000)
			}
		}
		Row(
			modifier = Modifier.padding(start = 10.dp, bottom = 12.dp),
			horizontalArrangement = Arrangement.spacedBy(12.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			Box(
				modifier = Modifier.size(34.dp).clip(CircleShape).background(Color(0xFF55585F)),
				contentAlignment = Alignment.Center,
			) {
				Text(
					currentUser?.name?.take(1)?.uppercase(Locale.ROOT) ?: "?",
					color = Color.White,
					fontSize = 14.sp,
					fontWeight = FontWeight.Bold,
				)
			}
			Text(
				currentUser?.name.orEmpty(),
				color = Color.White,
				fontSize = 16.sp,
				fontWeight = FontWeight.SemiBold,
				maxLines = 1,
				overflow = TextOverflow.Ellipsis,
				modifier = Modifier.weight(1f, fill = false),
			)
			Text(clockTime, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, fontWeight = FontWeight.Medium)
		}
		// The section header goes just before the entry at FIXED_NAV_ITEM_COUNT, so a shorter list
		// never shows it.
		items.forEachIndexed { itemIndex, item ->
			if (itemIndex == FIXED_NAV_ITEM_COUNT) {
				Text("CHANNELS & APPS", color = Color.White.copy(alpha = 0.55f), fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 5.dp))
			}
			val selected = selectedIndex == itemIndex
			Row(
				modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(if (selected) Color.White else Color.Transparent).padding(horizontal = 14.dp, vertical = 9.dp),
				horizontalArrangement = Arrangement.spacedBy(14.dp),
				verticalAlignment = Alignment.CenterVertically,
			) {
				val iconColor = if (selected) Color.Black else Color.White.copy(alpha = 0.85f)
				// Indices 0, 1, 4 and 5 get fixed glyphs whatever their labels say. The others
				// show their label's first letter, which is empty for an empty label.
				if (itemIndex == 0) {
					Text("⌕", modifier = Modifier.width(18.dp), color = iconColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
				} else if (itemIndex == 1) {
					Icon(ImageVector.vectorResource(R.drawable.ic_home_filled), null, modifier = Modifier.width(18.dp).size(15.dp), tint = iconColor)
				} else if (itemIndex == 4) {
					Icon(ImageVector.vectorResource(R.drawable.ic_add), null, modifier = Modifier.width(18.dp).size(15.dp), tint = iconColor)
				} else if (itemIndex == 5) {
					Icon(ImageVector.vectorResource(R.drawable.ic_logout), null, modifier = Modifier.width(18.dp).size(15.dp), tint = iconColor)
				} else {
					Text(item.take(1).uppercase(Locale.ROOT), modifier = Modifier.width(18.dp), color = iconColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
				}
				Text(item, color = if (selected) Color.Black else Color.White, fontSize = 15.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
			}
		}
	}
}

/**
 * Builds a new formatter on each call, using a 12-hour clock with an AM/PM marker in the device's
 * default locale.
 */
private fun formatClock(): String = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())
