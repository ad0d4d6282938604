/*
 * Builds the Compose sections of a TV item-detail screen: an action row, season chips, an episode
 * rail, a cast row and a similar-items row. Each section only draws data and callbacks from its
 * caller; its only own state is per-element focus flags in `remember`, which drive colors and a
 * 1.05 focus scale. Focus is reported upward through `onHeaderFocused` and `onFocused`, so the
 * caller can react to where the D-pad cursor is. The action row needs two caller-owned
 * `FocusRequester`s, which it uses both to take focus and to link LEFT/RIGHT between Play and My
 * List. `compactSilo` switches the season and episode sections to tighter padding, smaller type
 * and blue focus fills.
 */
package org.daldano.androidtv.ui.itemdetail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import org.daldano.androidtv.R
import org.daldano.androidtv.ui.base.Icon
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.imageApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemPerson
import org.daldano.sdk.model.api.ImageType

import timber.log.Timber

/**
 * Action row: Play pill with runtime, My List (favorite) toggle, and an Info circle.
 * Play and My List are focusable (D-pad/touch).
 */
@Composable
fun DetailActionButtons(
	item: BaseItemDto,
	isFavorite: Boolean,
	// Focus requesters for the Play and My List buttons; they link to each other for LEFT/RIGHT.
	playFocusRequester: FocusRequester,
	favFocusRequester: FocusRequester,
	onPlay: (BaseItemDto) -> Unit,
	onToggleFavorite: () -> Unit,
	onHeaderFocused: () -> Unit,
	modifier: Modifier = Modifier,
	// Called on D-pad UP from the Play button, when set.
	onExitUp: (() -> Unit)? = null,
) {
	// Near-black text and icon tint, used when a focused button's fill turns solid white.
	val white = Color.White
	val black = Color(0xFF101114)

	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		// Play — pill with runtime — D-pad focusable, switches to inverse on focus.
		// `onPreviewKeyEvent` hands DirectionUp to `onExitUp`.
		var playFocused by remember { mutableStateOf(false) }
		// Modifier order matters here: `onFocusChanged` sits ahead of `focusRequester` and
		// `focusProperties`, so the callback sees this button's focus. The preview handler also
		// runs before the `clickable` further down the chain.
		Row(
			modifier = Modifier
				.width(164.dp)
				.height(44.dp)
				.clip(RoundedCornerShape(22.dp))
				.background(if (playFocused) white else white.copy(alpha = 0.16f))
				.border(1.5.dp, white.copy(alpha = 0.65f), RoundedCornerShape(22.dp))
				.onFocusChanged { playFocused = it.isFocused; if (it.isFocused) onHeaderFocused() }
				.focusRequester(playFocusRequester)
				.focusProperties { right = favFocusRequester }
			.onPreviewKeyEvent { event ->
					if (event.type == KeyEventType.KeyDown) {
						// Only key-down events are handled; key-up and other event types return
						// false and pass through unchanged.
						when (event.key) {
							// `invoke()` returns Unit, which is non-null, so `let` consumes UP
							// whenever `onExitUp` is set. When it is null the expression falls
							// through to false, and UP takes the default focus search instead.
							Key.DirectionUp -> { onExitUp?.invoke()?.let { return@onPreviewKeyEvent true }; false }
							// Returning true consumes the key-down, so handlers later in this
							// chain do not see it. The `clickable` then only covers touch or
							// pointer clicks.
							Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
								Timber.d("PERF Play key action FIRED for ${item.name}"); onPlay(item); true
							}
							else -> false
						}
					} else false
				}
				.clickable { Timber.d("PERF Play clickable FIRED for ${item.name}"); onPlay(item) }
				.padding(horizontal = 20.dp),
			horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
			verticalAlignment = Alignment.CenterVertically,
		) {
			Icon(
				imageVector = ImageVector.vectorResource(id = R.drawable.ic_play),
				contentDescription = null,
				modifier = Modifier.size(16.dp),
				tint = if (playFocused) black else white,
			)
			// A thin 22×2 dp bar between the icon and the label, drawn at 55% of the current
			// foreground color.
			Box(
				modifier = Modifier
					.width(22.dp)
					.height(2.dp)
					.clip(RoundedCornerShape(1.dp))
					.background((if (playFocused) black else white).copy(alpha = 0.55f)),
			)
			// Ticks are divided by 600,000,000 per minute with integer division. For example,
			// 54,000,000,000 ticks gives 90 and the label "90m". A positive value under
			// 600,000,000 truncates to 0 and shows "0m".
			val minutes = item.runTimeTicks
				?.takeIf { it > 0 }
				?.div(600_000_000L)
			// A null or non-positive runtime makes `minutes` null, so the pill shows "Play" in
			// place of a duration.
			Text(
				text = minutes?.let { "${it}m" } ?: "Play",
				color = if (playFocused) black else white,
				fontSize = 15.sp,
				fontWeight = FontWeight.Bold,
			)
		}

		// My List — D-pad focusable toggle; Enter/Center or click toggles the favorite.
		var favFocused by remember { mutableStateOf(false) }
		// This button has no fixed width, so it sizes to its icon and label plus 14 dp of padding
		// on each side.
		Row(
			modifier = Modifier
				.height(44.dp)
				.clip(CircleShape)
				.background(if (favFocused) white else white.copy(alpha = 0.16f))
				.border(1.5.dp, white.copy(alpha = 0.65f), CircleShape)
				.onFocusChanged { favFocused = it.isFocused; if (it.isFocused) onHeaderFocused() }
				.focusRequester(favFocusRequester)
				.focusProperties { left = playFocusRequester }
				.onPreviewKeyEvent { event ->
					if (event.type == KeyEventType.KeyDown) {
						// Only confirm keys are consumed. Directional keys fall through, so RIGHT
						// and DOWN use the default focus search, and LEFT uses the link back to
						// Play.
						when (event.key) {
							Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
								Timber.d("PERF MyList key action FIRED for ${item.name}"); onToggleFavorite(); true
							}
							else -> false
						}
					} else false
				}
				.clickable { Timber.d("PERF MyList clickable FIRED for ${item.name}"); onToggleFavorite() }
				.padding(horizontal = 14.dp),
			horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The icon reflects `isFavorite` as passed in: a check when true, a plus when false.
			// Toggling only calls `onToggleFavorite`, so the icon changes once the caller passes a
			// new value.
			Icon(
				imageVector = ImageVector.vectorResource(
					id = if (isFavorite) R.drawable.ic_check
					else R.drawable.ic_add,
				),
				contentDescription = "My List",
				modifier = Modifier.size(20.dp),
				tint = if (favFocused) black else white,
			)
			Text("My List", color = if (favFocused) black else white, fontSize = 15.sp, fontWeight = FontWeight.Bold)
		}

		// Info — decorative (no D-pad focus, no click).
		Row(
			modifier = Modifier
				.height(44.dp)
				.clip(CircleShape)
				.background(white.copy(alpha = 0.16f))
				.border(1.5.dp, white.copy(alpha = 0.65f), CircleShape)
				.padding(horizontal = 14.dp),
			horizontalArrangement = Arrangement.spacedBy(10.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The Info row has no `focusable` or `clickable`, so D-pad traversal skips it and taps
			// do nothing.
			Icon(
				imageVector = ImageVector.vectorResource(id = R.drawable.ic_info),
				contentDescription = "Info",
				modifier = Modifier.size(20.dp),
				tint = white,
			)
			Text("Info", color = white, fontSize = 15.sp, fontWeight = FontWeight.Bold)
		}
	}
}

/* ───────────── Seasons chips ───────────── */

@Composable
fun SeasonTabsSection(
	seasons: List<BaseItemDto>,
	selectedIndex: Int,
	onSelected: (Int) -> Unit,
	compactSilo: Boolean = false,
	// Fires whenever a season chip gains focus.
	onFocused: () -> Unit = {},
) {
	val white = Color.White
	val black = Color.Black

	// With `compactSilo` the padding drops from 56/24 dp to 44/8 dp and the spacing from 16 to 8
	// dp.
	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(horizontal = if (compactSilo) 44.dp else 56.dp, vertical = if (compactSilo) 8.dp else 24.dp),
		verticalArrangement = Arrangement.spacedBy(if (compactSilo) 8.dp else 16.dp),
		horizontalAlignment = Alignment.Start,
	) {
		// The "Seasons" heading appears only in the non-compact layout.
		if (!compactSilo) {
			Text("Seasons", color = white, fontSize = 22.sp, fontWeight = FontWeight.Bold)
		}

		// Wrap chips across rows instead of clipping/hiding overflow in a horizontal row.
		FlowRow(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(if (compactSilo) 12.dp else 16.dp),
			verticalArrangement = Arrangement.spacedBy(12.dp),
		) {
			// Each chip's `remember` state is tied to its position in this loop, not to the
			// season. Reordering `seasons` therefore leaves a focus flag on whichever chip now
			// sits at that index.
			seasons.forEachIndexed { index, season ->
				// Focus highlight shows which season chip CENTER will select. `selected` keeps the
				// currently-active season marked even when focus has moved elsewhere.
				var seasonFocused by remember { mutableStateOf(false) }
				// `selectedIndex` is compared by position. An index outside `0 until
				// seasons.size`, such as -1, leaves every chip unselected.
				val selected = selectedIndex == index

				Box(
					modifier = Modifier
						.clip(RoundedCornerShape(20.dp))
						.background(
							when {
								// In compact mode a focused chip and a selected chip share the
								// same blue fill, and any other chip is transparent. Focus and
								// selection therefore look identical there.
								compactSilo && (seasonFocused || selected) -> Color(0xFF55AEEA)
								compactSilo -> Color.Transparent
								// Outside compact mode focus beats selection: a chip that is both
								// focused and selected gets solid white, not 30% white.
								seasonFocused -> white
								selected -> white.copy(alpha = 0.30f)
								else -> white.copy(alpha = 0.10f)
							}
						)
						.onFocusChanged {
							// Focus does not select a season. Only `clickable` calls `onSelected`,
							// so moving across chips just fires `onFocused` for each chip it lands
							// on.
							seasonFocused = it.isFocused
							if (it.isFocused) onFocused()
						}
						.clickable { onSelected(index) }
						.focusable()
						.padding(horizontal = if (compactSilo) 18.dp else 24.dp, vertical = if (compactSilo) 6.dp else 8.dp),
					contentAlignment = Alignment.TopStart,
				) {
					// A season with a null name falls back to its position, so index 0 becomes
					// "Season 1".
					val title = season.name ?: "Season ${index + 1}"
					Text(
						title,
						color = if (seasonFocused && !compactSilo) black else white,
						fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
						overflow = TextOverflow.Ellipsis,
						maxLines = 1,
					)
				}
			}
		}
	}
}

/* ───────────── Episodes rail ───────────── */

/**
 * Episode rail. D-pad LEFT/RIGHT scroll the cards natively inside the LazyRow.
 */
@Composable
fun EpisodeSection(
	episodes: List<BaseItemDto>,
	api: ApiClient,
	onPlay: (BaseItemDto) -> Unit,
	compactSilo: Boolean = false,
	onFocused: () -> Unit = {},
) {
	val white = Color.White

	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(vertical = if (compactSilo) 8.dp else 24.dp),
		verticalArrangement = Arrangement.spacedBy(if (compactSilo) 8.dp else 16.dp),
		horizontalAlignment = Alignment.Start,
	) {
		if (!compactSilo) {
			Text(
				"Episodes", color = white, fontSize = 22.sp, fontWeight = FontWeight.Bold,
				modifier = Modifier.padding(start = 56.dp),
			)
		}

		// Horizontal padding goes into `contentPadding`, not an outer modifier, so the first and
		// last cards can scroll edge to edge while still resting inset.
		LazyRow(
			contentPadding = PaddingValues(horizontal = if (compactSilo) 44.dp else 56.dp),
			horizontalArrangement = Arrangement.spacedBy(if (compactSilo) 12.dp else 20.dp),
		) {
			// The index is unused and no key is given, so each card's focus and scale state
			// follows its position in `episodes`.
			itemsIndexed(episodes) { _, episode ->
				EpisodeCard(episode, api, onPlay, compactSilo, onFocused)
			}
		}
	}
}

@Composable
private fun EpisodeCard(
	episode: BaseItemDto,
	api: ApiClient,
	onPlay: (BaseItemDto) -> Unit,
	compactSilo: Boolean = false,
	onFocused: () -> Unit = {},
) {
	val white = Color.White

	var epFocused by remember { mutableStateOf(false) }
	// The scale animates between 1 and 1.05 as focus changes. `graphicsLayer` applies it at draw
	// time, so neighbors are not pushed aside by layout.
	val scale by animateFloatAsState(
		targetValue = if (epFocused) 1.05f else 1f,
	)

	// The blue focus fill is drawn only in compact mode. The non-compact card shows focus only
	// through the scale and the label color.
	Column(
		modifier = Modifier
			.width(if (compactSilo) 220.dp else 280.dp)
			.clip(RoundedCornerShape(10.dp))
			.background(if (compactSilo && epFocused) Color(0xCC3B94D0) else Color.Transparent)
			.padding(if (compactSilo) 6.dp else 0.dp)
			.graphicsLayer { scaleX = scale; scaleY = scale }
			.onFocusChanged {
				epFocused = it.isFocused
				if (it.isFocused) onFocused()
			}
			.clickable { onPlay(episode) }
			.focusable(),
		verticalArrangement = Arrangement.spacedBy(8.dp),
		horizontalAlignment = Alignment.Start,
	) {
		// The URL is rebuilt only when `episode` changes, as judged by equality. It becomes null
		// when the item has no primary image or `getUrl` returns null.
		val thumb = remember(episode) {
			episode.itemImages[ImageType.PRIMARY]?.getUrl(api, maxWidth = 600)
		}
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.height(if (compactSilo) 118.dp else 158.dp)
				.clip(RoundedCornerShape(12.dp))
				.background(Color.DarkGray),
			contentAlignment = Alignment.TopStart,
		) {
			// When `thumb` is null the dark-gray box behind the image stays visible as the
			// placeholder.
			AsyncImage(
				model = thumb,
				contentDescription = episode.name,
				modifier = Modifier.fillMaxSize(),
				contentScale = ContentScale.Crop,
			)
			// `playedPercentage` is read on a 0–100 scale. A missing value or 0 hides the progress
			// bar entirely.
			val progress = episode.userData?.playedPercentage ?: 0.0
			if (progress > 0.0) {
				Box(
					modifier = Modifier
						.align(Alignment.BottomStart)
						.fillMaxWidth()
						.height(4.dp)
						.background(white.copy(alpha = 0.30f)),
					contentAlignment = Alignment.TopStart,
				) {
					// The fill fraction is the percentage over 100. For example, 37.5 fills 0.375
					// of the bar's width.
					Box(
						modifier = Modifier
							.fillMaxWidth((progress / 100.0).toFloat())
							.fillMaxHeight()
							.background(Color(0xFF007AFF)),
					)
				}
			}
		}

		Column(
			verticalArrangement = Arrangement.spacedBy(2.dp),
			horizontalAlignment = Alignment.Start,
		) {
			// A null `indexNumber` leaves the bare "EPISODE" label. The label turns white on
			// focus, away from its usual light blue.
			Text(
				episode.indexNumber?.let { "EPISODE $it" } ?: "EPISODE",
				color = if (epFocused) white else Color(0xFF62B8ED),
				fontSize = 11.sp,
				fontWeight = FontWeight.Black,
			)
			Text(
				episode.name.orEmpty(),
				color = white,
				fontSize = if (compactSilo) 13.sp else 15.sp,
				fontWeight = FontWeight.Bold,
				overflow = TextOverflow.Ellipsis,
				maxLines = 1,
			)
			Text(
				episode.overview.orEmpty(),
				color = white.copy(alpha = 0.8f),
				fontSize = if (compactSilo) 11.sp else 13.sp,
				overflow = TextOverflow.Ellipsis,
				maxLines = 3,
				lineHeight = if (compactSilo) 14.sp else 18.sp,
			)
		}
	}
}

/* ───────────── Cast & Crew ───────────── */

@Composable
fun CastCrewSection(
	people: List<BaseItemPerson>,
	api: ApiClient,
	onOpenPerson: (BaseItemPerson) -> Unit,
) {
	val white = Color.White

	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(vertical = 24.dp),
		verticalArrangement = Arrangement.spacedBy(16.dp),
		horizontalAlignment = Alignment.Start,
	) {
		Text(
			"Cast & Crew", color = white, fontSize = 22.sp, fontWeight = FontWeight.Bold,
			modifier = Modifier.padding(start = 56.dp),
		)
		LazyRow(
			contentPadding = PaddingValues(horizontal = 56.dp),
			horizontalArrangement = Arrangement.spacedBy(20.dp),
		) {
			// Cast cards, unlike episode cards, never call any focus callback. Focus only drives
			// their own scale.
			itemsIndexed(people) { _, person ->
				// Cast & Crew member card — headshot, name and role; scales up on focus.
				var personFocused by remember { mutableStateOf(false) }
				val personScale by animateFloatAsState(
					targetValue = if (personFocused) 1.05f else 1f,
				)

				// The scale is applied before `onFocusChanged`, `clickable` and `focusable`, so
				// the whole 120 dp column grows around its center.
				Column(
					modifier = Modifier
						.width(120.dp)
						.graphicsLayer { scaleX = personScale; scaleY = personScale }
						.onFocusChanged { personFocused = it.isFocused }
						.clickable { onOpenPerson(person) }
						.focusable(),
					verticalArrangement = Arrangement.spacedBy(8.dp),
					horizontalAlignment = Alignment.CenterHorizontally,
				) {
					// A headshot URL is built only when the person has a primary image tag.
					// Otherwise the model is null and the circle stays dark gray. It is recomputed
					// only when `person` changes.
					val headshot = remember(person) {
						person.primaryImageTag?.let { tag ->
							api.imageApi.getItemImageUrl(
								itemId = person.id,
								imageType = ImageType.PRIMARY,
								maxWidth = 240,
								tag = tag,
							)
						}
					}
					Box(
						modifier = Modifier
							.size(120.dp)
							.clip(CircleShape)
							.background(Color.DarkGray),
						contentAlignment = Alignment.TopStart,
					) {
						AsyncImage(
							model = headshot,
							contentDescription = person.name,
							modifier = Modifier.fillMaxSize(),
							contentScale = ContentScale.Crop,
						)
					}
					Text(
						person.name.orEmpty(),
						color = white,
						fontSize = 13.sp,
						fontWeight = FontWeight.Bold,
						overflow = TextOverflow.Ellipsis,
						maxLines = 1,
					)
					// The role line is left out entirely when `role` is null, so such cards are
					// one line shorter.
					person.role?.let { role ->
						Text(
							role,
							color = white.copy(alpha = 0.6f),
							fontSize = 11.sp,
							overflow = TextOverflow.Ellipsis,
							maxLines = 1,
						)
					}
				}
			}
		}
	}
}

/* ───────────── More Like This ───────────── */

@Composable
fun MoreLikeThisSection(
	items: List<BaseItemDto>,
	api: ApiClient,
	// Opens the selected item.
	onOpen: (BaseItemDto) -> Unit,
) {
	val white = Color.White

	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(vertical = 24.dp),
		verticalArrangement = Arrangement.spacedBy(16.dp),
		horizontalAlignment = Alignment.Start,
	) {
		Text(
			"More Like This", color = white, fontSize = 22.sp, fontWeight = FontWeight.Bold,
			modifier = Modifier.padding(start = 56.dp),
		)

		LazyRow(
			contentPadding = PaddingValues(horizontal = 56.dp),
			horizontalArrangement = Arrangement.spacedBy(16.dp),
		) {
			// As with the other rails, there is no key, so each card's focus and scale state is
			// tied to its position in `items`.
			itemsIndexed(items) { _, similar ->
				SimilarItemCard(similar, api, onOpen)
			}
		}
	}
}

@Composable
private fun SimilarItemCard(
	item: BaseItemDto,
	api: ApiClient,
	onOpen: (BaseItemDto) -> Unit,
) {
	val white = Color.White

	var simFocused by remember { mutableStateOf(false) }
	// The same 1 to 1.05 focus scale as the episode and cast cards.
	val scale by animateFloatAsState(
		targetValue = if (simFocused) 1.05f else 1f,
	)

	// Clicking or confirming a card passes the item itself to `onOpen`; this card has no separate
	// focus callback.
	Column(
		modifier = Modifier
			.width(160.dp)
			.graphicsLayer { scaleX = scale; scaleY = scale }
			.onFocusChanged { simFocused = it.isFocused }
			.clickable { onOpen(item) }
			.focusable(),
		verticalArrangement = Arrangement.spacedBy(8.dp),
		horizontalAlignment = Alignment.Start,
	) {
		// Asks for a 320-pixel-wide image for the 160 dp poster, cached per `item`. A null result
		// leaves the `0xFF181A20` fill showing.
		val poster = remember(item) {
			item.itemImages[ImageType.PRIMARY]?.getUrl(api, maxWidth = 320)
		}
		Box(
			modifier = Modifier
				.width(160.dp).height(240.dp)
				.clip(RoundedCornerShape(12.dp))
				.background(Color(0xFF181A20)),
			contentAlignment = Alignment.TopStart,
		) {
			AsyncImage(
				model = poster,
				contentDescription = item.name,
				modifier = Modifier.fillMaxSize(),
				contentScale = ContentScale.Crop,
			)
		}
		// A null name becomes an empty line, so the text row still keeps its height.
		Text(
			item.name.orEmpty(),
			color = white.copy(alpha = 0.85f),
			fontSize = 13.sp,
			overflow = TextOverflow.Ellipsis,
			maxLines = 1,
		)
	}
}
