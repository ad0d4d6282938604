/*
 * Shows a library as a full-screen hero: the backdrop, logo or name, overview and two action
 * buttons for one item, above a horizontal row of poster cards. The hero follows focus. Each card
 * stores its item's id when focused, and the item is looked up again in items on every
 * recomposition. Play takes focus when the screen first has an item. Clicks, play and favourite go
 * to the caller's callbacks, and the screen changes no data itself.
 */
package org.daldano.androidtv.ui.browsing

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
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
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemBackdropImages
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.androidtv.util.apiclient.parentImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.ImageType

@Composable
fun LibraryHeroScreen(
	items: List<BaseItemDto>,
	title: String?,
	api: ApiClient,
	onItemClick: (BaseItemDto) -> Unit,
	onItemPlay: (BaseItemDto) -> Unit,
	onItemFavorite: (BaseItemDto) -> Unit,
) {
	// remember keeps only the first id. If items later lacks it, the fallback below shows the
	// first item, and an empty list shows just the title.
	var focusedId by remember { mutableStateOf(items.firstOrNull()?.id) }
	// Looked up in the current list, so a toggled favourite shows its new state.
	val focused = items.firstOrNull { it.id == focusedId } ?: items.firstOrNull()
	val playFocusRequester = remember { FocusRequester() }
	// Keyed on whether an item exists, so focus moves to Play once when the list becomes
	// non-empty, not on each focus change. runCatching absorbs any exception from a requester that
	// is not yet attached.
	LaunchedEffect(focused != null) {
		if (focused != null) runCatching { playFocusRequester.requestFocus() }
	}

	Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
		if (focused != null) {
			// The item's own backdrop comes before its parent's; with neither, the model is null
			// and the black box shows.
			val backdrop = remember(focused) {
				(focused.itemBackdropImages + focused.parentBackdropImages).firstOrNull()?.getUrl(api, 1280)
			}
			AsyncImage(
				model = backdrop,
				contentDescription = null,
				modifier = Modifier.fillMaxSize(),
				contentScale = ContentScale.Crop,
			)
			Box(
				modifier = Modifier.fillMaxSize().background(
					Brush.horizontalGradient(0f to Color.Black.copy(alpha = 0.85f), 0.6f to Color.Transparent),
				),
			)
		}
		Column(
			modifier = Modifier.fillMaxSize().padding(start = 46.dp, top = 28.dp, bottom = 24.dp),
			verticalArrangement = Arrangement.spacedBy(10.dp),
		) {
			Text(text = title.orEmpty(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
			if (focused != null) {
				// weight(1f) takes the height left after the title and the card row, and
				// Alignment.Bottom stacks the hero content just above the cards.
				Column(modifier = Modifier.weight(1f).fillMaxWidth(0.5f), verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom)) {
					// The item's own logo, else the parent's; with neither, the name is drawn as
					// text.
					val logo = remember(focused) { focused.itemImages[ImageType.LOGO] ?: focused.parentImages[ImageType.LOGO] }
					if (logo != null) {
						AsyncImage(
							model = logo.getUrl(api, 900),
							contentDescription = focused.name,
							modifier = Modifier.height(60.dp).fillMaxWidth(0.7f),
							contentScale = ContentScale.Fit,
							alignment = Alignment.BottomStart,
						)
					} else {
						Text(text = focused.name.orEmpty(), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
					}
					focused.overview?.takeIf { it.isNotBlank() }?.let {
						Text(text = it, color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
					}
					Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
						HeroButton(R.drawable.ic_play, "Play", Modifier.focusRequester(playFocusRequester)) { onItemPlay(focused) }
						// Null userData counts as not favourite and shows the add icon.
						HeroButton(if (focused.userData?.isFavorite == true) R.drawable.ic_check else R.drawable.ic_add, "My List") { onItemFavorite(focused) }
					}
				}
				LazyRow(contentPadding = PaddingValues(end = 46.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
					// Keys by id, so cards keep their focus and scale state when the list changes;
					// lazy lists throw on duplicate keys.
					items(items, key = { it.id }) { item ->
						LibraryCard(item, api, onFocused = { focusedId = item.id }, onClick = { onItemClick(item) })
					}
				}
			}
		}
	}
}

/**
 * A 40 dp pill with a fixed border. When focused it turns solid white with a dark icon and label;
 * when unfocused it is faint white with white content.
 */
@Composable
private fun HeroButton(icon: Int, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
	var focused by remember { mutableStateOf(false) }
	val content = if (focused) Color(0xFF101114) else Color.White
	// onFocusChanged comes before clickable, so it observes the focus of the clickable; padding
	// after clickable keeps the whole pill clickable.
	Row(
		modifier = modifier
			.height(40.dp)
			.clip(RoundedCornerShape(20.dp))
			.background(if (focused) Color.White else Color.White.copy(alpha = 0.16f))
			.border(1.5.dp, Color.White.copy(alpha = 0.65f), RoundedCornerShape(20.dp))
			.onFocusChanged { focused = it.isFocused }
			.clickable { onClick() }
			.padding(horizontal = 18.dp),
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		Icon(imageVector = ImageVector.vectorResource(id = icon), contentDescription = null, modifier = Modifier.size(16.dp), tint = content)
		Text(text = label, color = content, fontSize = 14.sp, fontWeight = FontWeight.Bold)
	}
}

/**
 * A poster card with the name below. Focus reports the item to the screen, scales the card and
 * draws a white border.
 */
@Composable
private fun LibraryCard(item: BaseItemDto, api: ApiClient, onFocused: () -> Unit, onClick: () -> Unit) {
	var focused by remember { mutableStateOf(false) }
	val scale by animateFloatAsState(targetValue = if (focused) 1.05f else 1f)
	// graphicsLayer scales only the drawing, so layout is unchanged: 110 dp at 1.05 grows by 5.5
	// dp, or 2.75 dp a side, which stays inside the row's 14 dp gap.
	Column(
		modifier = Modifier
			.width(110.dp)
			.graphicsLayer { scaleX = scale; scaleY = scale }
			.onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocused() }
			.clickable { onClick() },
		verticalArrangement = Arrangement.spacedBy(6.dp),
	) {
		val poster = remember(item) { item.itemImages[ImageType.PRIMARY]?.getUrl(api, maxWidth = 220) }
		// 110 by 165 dp is a 2:3 poster, cropped to fill; without a primary image the dark
		// background shows.
		AsyncImage(
			model = poster,
			contentDescription = item.name,
			modifier = Modifier
				.width(110.dp).height(165.dp)
				.clip(RoundedCornerShape(10.dp))
				.background(Color(0xFF181A20))
				.border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(10.dp)),
			contentScale = ContentScale.Crop,
		)
		Text(text = item.name.orEmpty(), color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
	}
}
