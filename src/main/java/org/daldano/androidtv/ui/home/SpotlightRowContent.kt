/*
 * Renders a home-screen spotlight row: a wide card for the item at the given index and, beside it,
 * a scrolling strip of posters for the remaining items in wrap-around order. SpotlightRowContent
 * clamps the index, builds the upcoming list and scrolls the strip back to its start whenever the
 * active item changes. SpotlightBigContent draws the active card's backdrop, gradient scrims, logo
 * or title and a metadata line, while SpotlightPoster draws one poster. Image URLs come from the
 * injected ApiClient and are remembered per item, so they are only rebuilt when the item changes.
 */
package org.daldano.androidtv.ui.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemBackdropImages
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentImages
import org.daldano.androidtv.util.apiclient.seriesPrimaryImage
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType
import org.koin.compose.koinInject

/**
 * The card, the row and every poster share this height, so with bottom alignment their edges line
 * up.
 */
private val CARD_HEIGHT = 390.dp
private val ACTIVE_WIDTH = 693.dp
private val POSTER_WIDTH = 260.dp
private val GAP = 16.dp
private val EDGE = 48.dp

@Composable
fun SpotlightRowContent(
	items: List<BaseItemDto>,
	index: Int,
	focused: Boolean,
	modifier: Modifier = Modifier,
) {
	// This return is also required because lastIndex is -1 for an empty list, and coerceIn(0, -1)
	// would throw.
	if (items.isEmpty()) return

	val api = koinInject<ApiClient>()
	// Out-of-range indices are clamped rather than rejected: with 5 items, 7 becomes 4 and -2
	// becomes 0.
	val safeIndex = index.coerceIn(0, items.lastIndex)
	val active = items[safeIndex]
	// All other items, starting after the active one and wrapping around
	val upcoming = remember(items, safeIndex) {
		// Yields n - 1 items, excluding the active one: with n = 4 and safeIndex = 2 the order is
		// 3, 0, 1; with one item the list is empty.
		val n = items.size
		(0 until n - 1).map { items[(safeIndex + 1 + it) % n] }
	}

	val posterListState = rememberLazyListState()
	// Keyed on the index, so each change of active item jumps the strip back to its first poster,
	// the next item in order.
	LaunchedEffect(safeIndex) { posterListState.scrollToItem(0) }

	Column(
		modifier = modifier
			.fillMaxWidth()
			.padding(top = 96.dp)
			.padding(bottom = 8.dp),
		verticalArrangement = Arrangement.spacedBy(10.dp),
	) {
		Text(
			text = "Meest bekeken",
			modifier = Modifier.padding(start = EDGE),
			color = Color.White,
			fontSize = 22.sp,
			fontWeight = FontWeight.Bold,
		)

		// clipToBounds keeps posters that overflow the row from drawing outside it.
		Row(
			modifier = Modifier.fillMaxWidth().height(CARD_HEIGHT).padding(start = EDGE).clipToBounds(),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Bottom,
		) {
			Box(
				modifier = Modifier
					.size(ACTIVE_WIDTH, CARD_HEIGHT)
					.clip(RoundedCornerShape(12.dp))
					.background(Color.Black)
					.then(if (focused) Modifier.border(4.dp, Color.White, RoundedCornerShape(12.dp)) else Modifier),
				contentAlignment = Alignment.TopStart,
			) {
				// The old item fades out in 300 ms, but the new one only starts fading in after
				// 500 ms, so the black background shows briefly between them.
				AnimatedContent(
					targetState = active,
					modifier = Modifier.fillMaxSize(),
					transitionSpec = {
						fadeIn(tween(durationMillis = 400, delayMillis = 500)) togetherWith
							fadeOut(tween(durationMillis = 300))
					},
					label = "spotlightActive",
				) { item -> SpotlightBigContent(item = item, api = api) }
			}

			Spacer(Modifier.width(GAP))

			// weight(1f) gives the strip only the width left after the card and the gap.
			LazyRow(
				modifier = Modifier.weight(1f).fillMaxHeight(),
				state = posterListState,
				horizontalArrangement = Arrangement.spacedBy(GAP),
				verticalAlignment = Alignment.Bottom,
			) {
				// Items are keyed by id; LazyRow rejects duplicate keys, so items must not repeat
				// an id.
				items(items = upcoming, key = { it.id }) { poster ->
					SpotlightPoster(
						item = poster,
						api = api,
						modifier = Modifier.width(POSTER_WIDTH).height(CARD_HEIGHT),
					)
				}
			}
		}
	}
}

@Composable
private fun SpotlightBigContent(
	item: BaseItemDto,
	api: ApiClient,
	modifier: Modifier = Modifier,
) {
	// Only the first backdrop is used; with none the URL is null and the black card background
	// stays visible.
	val backdropUrl = remember(item) { item.itemBackdropImages.firstOrNull()?.getUrl(api, maxWidth = 1920) }

	Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
		AsyncImage(
			model = backdropUrl,
			contentDescription = item.name,
			modifier = Modifier.fillMaxSize(),
			alignment = Alignment.TopCenter,
			contentScale = ContentScale.Crop,
		)

		// The horizontal scrim darkens the left side up to 55% of the width and the vertical one
		// the bottom 35%, behind where the text sits.
		Box(
			modifier = Modifier
				.fillMaxSize()
				.background(brush = Brush.horizontalGradient(colorStops = arrayOf(
					0f to Color.Black.copy(alpha = 0.85f),
					0.55f to Color.Transparent,
				)))
				.background(brush = Brush.verticalGradient(colorStops = arrayOf(
					0f to Color.Transparent,
					0.65f to Color.Transparent,
					1f to Color.Black.copy(alpha = 0.85f),
				)))
		)

		Column(
			modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth(0.65f).padding(all = 24.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp),
		) {
			// The item's own logo wins; the parent's logo is the fallback, and with neither the
			// name is shown as text.
			val logo = remember(item) { item.itemImages[ImageType.LOGO] ?: item.parentImages[ImageType.LOGO] }
			if (logo != null) {
				AsyncImage(
					model = logo.getUrl(api, maxWidth = 1000),
					contentDescription = item.name,
					modifier = Modifier.height(84.dp),
					alignment = Alignment.BottomStart,
					contentScale = ContentScale.Fit,
				)
			} else {
				Text(
					text = item.name.orEmpty(),
					color = Color.White,
					fontSize = 28.sp,
					fontWeight = FontWeight.Bold,
					maxLines = 2,
					overflow = TextOverflow.Ellipsis,
				)
			}

			Text(
				text = buildList {
					// Every kind other than SERIES gets the film label. A series from 2019 rated
					// TV-14 gives "Serie  ·  2019  ·  TV-14"; a missing year or rating is skipped
					// without an extra separator.
					add(if (item.type == BaseItemKind.SERIES) "Serie" else "Film")
					item.productionYear?.let { add(it.toString()) }
					item.officialRating?.let { add(it) }
				}.joinToString("  ·  "),
				color = Color.White.copy(alpha = 0.8f),
				fontSize = 14.sp,
			)
		}
	}
}

@Composable
private fun SpotlightPoster(
	item: BaseItemDto,
	api: ApiClient,
	modifier: Modifier = Modifier,
) {
	// The item's own primary image is preferred, then the series primary; with neither, the dark
	// box shows empty.
	val posterUrl = remember(item) {
		(item.itemImages[ImageType.PRIMARY] ?: item.seriesPrimaryImage)?.getUrl(api, maxWidth = 600)
	}

	Box(
		modifier = modifier
			.clip(RoundedCornerShape(12.dp))
			.background(Color(0xFF161A24)),
		contentAlignment = Alignment.TopStart,
	) {
		AsyncImage(
			model = posterUrl,
			contentDescription = item.name,
			modifier = Modifier.fillMaxSize(),
			alignment = Alignment.TopCenter,
			contentScale = ContentScale.Crop,
		)
	}
}
