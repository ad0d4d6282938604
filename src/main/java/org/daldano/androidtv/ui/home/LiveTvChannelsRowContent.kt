/*
 * Draws a heading and a horizontally scrolling strip of channel cards, and nothing at all when the
 * list is empty. Each card gets the API client so it can build its logo URL, and the caller's
 * callback is bound to that card's channel. Each card tracks its own focus flag, which drives its
 * scale animation, background alpha, border and label color.
 */
package org.daldano.androidtv.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.ImageType
import java.util.Locale

/**
 * Slim, focusable row for Live TV channels. Each channel shows a circular logo + name card.
 */
private val CIRCLE_SIZE = 88.dp

/**
 * Used both as the heading's start padding and as the row's horizontal content padding, so the
 * first card lines up with the heading.
 */
private val EDGE = 56.dp

@Composable
fun LiveTvChannelsRowContent(
	channels: List<BaseItemDto>,
	api: ApiClient,
	onChannelClick: (BaseItemDto) -> Unit,
	modifier: Modifier = Modifier,
) {
	// Returning before any layout means an empty list leaves no heading and no vertical padding
	// behind.
	if (channels.isEmpty()) return

	Column(
		modifier = modifier
			.fillMaxWidth()
			.padding(vertical = 12.dp),
		verticalArrangement = Arrangement.spacedBy(12.dp),
		horizontalAlignment = Alignment.Start,
	) {
		Text(
			text = "Live TV",
			modifier = Modifier.padding(start = EDGE),
			color = Color.White,
			fontSize = 20.sp,
			fontWeight = FontWeight.Bold,
		)
		LazyRow(
			contentPadding = PaddingValues(horizontal = EDGE),
			horizontalArrangement = Arrangement.spacedBy(20.dp),
		) {
			// Keying by id lets each card keep its remembered focus state when the list changes;
			// ids must be unique, since lazy lists reject duplicate keys.
			items(channels, key = { it.id }) { channel ->
				ChannelCircle(
					channel = channel,
					api = api,
					onClick = { onChannelClick(channel) },
				)
			}
		}
	}
}

@Composable
private fun ChannelCircle(
	channel: BaseItemDto,
	api: ApiClient,
	onClick: () -> Unit,
) {
	// Set only by onFocusChanged below and read by the scale, background, border and label color.
	var focused by remember { mutableStateOf(false) }
	// Animates between 1.0 and 1.10 over 150 ms, so the 88dp circle is drawn at about 96.8dp;
	// graphicsLayer leaves layout size unchanged, and the 20dp spacing absorbs the roughly 4.4dp
	// growth on each side.
	val scale by animateFloatAsState(
		targetValue = if (focused) 1.10f else 1.0f,
		animationSpec = tween(durationMillis = 150),
		label = "channelScale",
	)
	// Recomputed only when a different channel object arrives.
	val logo = remember(channel) { channel.itemImages[ImageType.PRIMARY] }

	// Width is 88 + 16 = 104dp, so the label can run slightly wider than the circle.
	Column(
		modifier = Modifier.width(CIRCLE_SIZE + 16.dp),
		verticalArrangement = Arrangement.spacedBy(8.dp),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		// graphicsLayer comes before clip so the circular clip scales with the card,
		// onFocusChanged sits before focusable so it sees that node's focus, and the final 14dp
		// padding leaves a 60dp area for the logo.
		Box(
			modifier = Modifier
				.size(CIRCLE_SIZE)
				.graphicsLayer { scaleX = scale; scaleY = scale }
				.clip(CircleShape)
				.background(Color.White.copy(alpha = if (focused) 0.20f else 0.10f))
				.then(if (focused) Modifier.border(3.dp, Color.White, CircleShape) else Modifier)
				.onFocusChanged { focused = it.isFocused }
				.clickable(onClick = onClick)
				.focusable()
				.padding(14.dp),
			contentAlignment = Alignment.Center,
		) {
			if (logo != null) {
				// Fit keeps the whole logo visible inside the padded circle.
				AsyncImage(
					model = logo.getUrl(api = api, maxWidth = 300),
					contentDescription = channel.name,
					modifier = Modifier.fillMaxWidth(),
					contentScale = ContentScale.Fit,
				)
			} else {
				// Fallback: show the channel initials when no logo is published.
				val initials = channel.name?.take(2)?.uppercase(Locale.ROOT) ?: ""
				// For a name such as "news one" this shows "NE"; Locale.ROOT keeps the case
				// mapping independent of the device language, and a null name shows empty text.
				Text(
					text = initials,
					color = Color.White,
					fontSize = 18.sp,
					fontWeight = FontWeight.Bold,
				)
			}
		}
		// Truncated to one line within the 104dp column.
		Text(
			text = channel.name.orEmpty(),
			color = if (focused) Color.White else Color.White.copy(alpha = 0.7f),
			fontSize = 12.sp,
			fontWeight = FontWeight.Medium,
			overflow = TextOverflow.Ellipsis,
			maxLines = 1,
		)
	}
}
