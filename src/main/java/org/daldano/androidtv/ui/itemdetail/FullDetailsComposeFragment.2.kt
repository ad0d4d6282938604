package org.daldano.androidtv.ui.itemdetail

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import coil3.compose.AsyncImage
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.util.apiclient.getItemBackdropImages
import org.daldano.androidtv.util.apiclient.getItemImages
import org.daldano.androidtv.util.apiclient.getParentBackdropImages
import org.daldano.androidtv.util.apiclient.getParentImages
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.BaseItemPerson
import org.daldano.sdk.model.api.ImageType
import org.daldano.sdk.model.api.PersonKind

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
	val playFocusRequester = remember { FocusRequester() }
	val listState = rememberLazyListState()
	// Counters bumped on focus changes to trigger the scroll effects below
	val scrollToTopSignal = remember { mutableStateOf(0) }
	val scrollToDetailsSignal = remember { mutableStateOf(0) }
	// Wrapped in derivedStateOf so readers recompose only when the Boolean flips, not on every
	// scroll offset change.
	val detailsScrolled = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
	LaunchedEffect(item.id) {
		// requestFocus throws if the requester is not yet attached to a focusable node, so a
		// failure is swallowed. Keyed on item.id so a newly shown item moves focus back to Play.
		runCatching { playFocusRequester.requestFocus() }
	}
	LaunchedEffect(scrollToTopSignal.value) {
		// The counter starts at 0, so this effect also runs on first composition; the guard keeps
		// that run from scrolling the list.
		if (scrollToTopSignal.value > 0) {
			listState.animateScrollToItem(0)
		}
	}
	LaunchedEffect(scrollToDetailsSignal.value) {
		// Counting up instead of setting a flag gives a new key on every focus, so a second focus
		// on the same section still starts the effect again.
		if (scrollToDetailsSignal.value > 0) {
			// Index 1 is ScrolledDetailLogo, which is always present. Scrolling there moves the
			// hero out of view and makes detailsScrolled true.
			listState.animateScrollToItem(1)
		}
	}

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
	// The hero is one full screen tall, so item 0 fills the first viewport and the remaining
	// sections begin below the fold.
	val heroHeight = LocalConfiguration.current.screenHeightDp.dp

	Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
		val backdropUrl = remember(item) {
			// The item's own backdrops come before the parent's, so the parent is used only when
			// the item has none. With neither, the URL is null and no image is drawn.
			val imgs = getItemBackdropImages(item) + getParentBackdropImages(item)
			imgs.firstOrNull()?.let { getUrl(it, api, 1920) }
		}
		val castPeople = remember(item) {
			// Only actors are kept, up to 12. The same list feeds both the hero's "Starring" line
			// and CastCrewSection.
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
		// Fades the lower half of the backdrop to black so the hero blends into the black list
		// background.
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
		// Darkens the left side, behind the title and buttons column, so the text stays readable
		// over bright backdrops.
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
		if (detailsScrolled.value) {
			Box(
				modifier = Modifier
					.fillMaxSize()
					.background(Color(0xB50B1018)),
			)
		}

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
			// Sections with no data are left out entirely, so items after index 1 do not have
			// fixed indices.
			if (seasons.isNotEmpty()) {
				item {
					SeasonTabsSection(
						seasons = seasons,
						selectedSeasonIndex = selectedSeasonIndex,
						onSeasonSelected = onSeasonSelected,
						displayWhenUnfocused = true,
						onSectionFocused = { scrollToDetailsSignal.value = scrollToDetailsSignal.value + 1 },
					)
				}
			}
			if (episodes.isNotEmpty()) {
				item {
					EpisodeSection(
						episodes = episodes,
						api = api,
						onPlay = onPlay,
						displayWhenUnfocused = true,
						onSectionFocused = { scrollToDetailsSignal.value = scrollToDetailsSignal.value + 1 },
					)
				}
			}
			if (similarItems.isNotEmpty()) {
				item {
					MoreLikeThisSection(
						items = similarItems,
						api = api,
						onOpenSimilar = onOpenSimilar,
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
			item {
				Spacer(modifier = Modifier.height(54.dp))
			}
		}
	}
}
@Composable
fun ScrolledDetailLogo(
	item: BaseItemDto,
	api: ApiClient,
) {
	// The item's own logo is tried first, then the parent's. With neither, the name is shown as
	// text instead.
	val logo = remember(item) { getItemImages(item)[ImageType.LOGO] ?: getParentImages(item)[ImageType.LOGO] }
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(92.dp),
		contentAlignment = Alignment.Center,
	) {
		if (logo != null) {
			AsyncImage(
				model = getUrl(logo, api, 900),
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
	val logo = remember(item) { getItemImages(item)[ImageType.LOGO] ?: getParentImages(item)[ImageType.LOGO] }
	val fallbackPreview = remember(item) { (getItemBackdropImages(item) + getParentBackdropImages(item)).firstOrNull() }
	// Capped at 5 names to fit the narrow right-hand column (27% of the width).
	val starring = remember(castPeople) { castPeople.mapNotNull { it.name }.take(5) }
	// Any kind other than SERIES, including episodes, is labelled as a film.
	val typeLabel = if (item.type == BaseItemKind.SERIES) "Tv-programma" else "Film"
	val metaLine = buildList {
		add(typeLabel)
		item.genres?.take(2)?.let { addAll(it) }
	}.joinToString(" · ")
	val detailLine = buildList {
		// add() returns true, never null, so the productionYear fallback runs only when
		// premiereDate is null. The pattern gives English text such as "March 5, 2021" whatever
		// the device locale.
		item.premiereDate?.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH))?.let { add(it) }
			?: item.productionYear?.let { add(it.toString()) }
		// Ticks are divided by 10,000,000 per second, then by 60, and integer division truncates.
		// For example, 54,600,000,000 ticks gives 5,460 s, which shows as "91 min".
		item.runTimeTicks?.takeIf { it > 0L }?.let { add("${it / 10_000_000L / 60L} min") }
		item.officialRating?.let { add(it) }
	}.joinToString(" · ")

	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(heroHeight)
			.clipToBounds(),
	) {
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
					model = getUrl(logo, api, 900),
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
			DetailActionButtons(
				item = item,
				isFavorite = item.userData?.isFavorite == true,
				playFocusRequester = playFocusRequester,
				favFocusRequester = favFocusRequester,
				onPlay = onPlay,
				onToggleFavorite = onToggleFavorite,
				onHeaderFocused = onHeaderFocused,
				modifier = Modifier.width(280.dp).padding(top = 8.dp),
			)
		}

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

		if (item.type == BaseItemKind.SERIES) {
			Row(
				modifier = Modifier
					.align(Alignment.BottomStart)
					.offset(y = 56.dp)
					.padding(start = 46.dp),
				verticalAlignment = Alignment.Top,
				horizontalArrangement = Arrangement.spacedBy(10.dp),
			) {
				// There are always four tiles, matching previewItems = episodes.take(4). Slots
				// with no episode fall back to the show backdrop and get the darker 0.18 overlay,
				// or show just the grey fill when there is no backdrop either.
				repeat(4) { index ->
					val preview = previewItems.getOrNull(index)
					// Fallback order is episode backdrop, then episode primary image, then the
					// item's own or parent backdrop.
					val previewImage = remember(preview, fallbackPreview) {
						preview?.let { getItemBackdropImages(it).firstOrNull() }
							?: preview?.let { getItemImages(it)[ImageType.PRIMARY] }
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
								model = getUrl(previewImage, api, 500),
								contentDescription = null,
								contentScale = ContentScale.Crop,
								modifier = Modifier.fillMaxSize(),
							)
						}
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
			val logo = remember(item) { getItemImages(item)[ImageType.LOGO] ?: getParentImages(item)[ImageType.LOGO] }
			if (logo != null) {
				AsyncImage(
					model = getUrl(logo, api, 1000),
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
					// Up to 8 names, shown on a single ellipsized line.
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
					val details = buildList {
						item.genres?.take(2)?.let { addAll(it) }
						item.productionYear?.let { add(it.toString()) }
						item.runTimeTicks?.takeIf { it > 0L }?.let { add("${it / 10_000_000L / 60L} min") }
					}.joinToString("  ·  ")
					// The row is shown when either part has content, because a rating can appear
					// without genres, year or runtime.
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
