/*
 * Draws one resume card 220 dp wide: a 124 dp image box, a progress bar when the item has a played
 * percentage, and one or two title lines. The outline and the full-white title appear only when
 * index equals selectedIndex.
 */
package org.daldano.androidtv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType

/**
 * A landscape card of the hero's resume previews, outlined when it is the selected one.
 */
@Composable
internal fun ResumeItem(
	item: BaseItemDto,
	index: Int,
	selectedIndex: Int,
	api: ApiClient,
) {
	val selected = index == selectedIndex
	// Recomputed only when item changes. It takes the item's own backdrop, else its parent's
	// backdrop, else its primary image, requested at most 600 wide; it is null if none exists.
	val imageUrl = remember(item) {
		(item.itemBackdropImages.firstOrNull() ?: item.parentBackdropImages.firstOrNull() ?: item.itemImages[ImageType.PRIMARY])
			?.getUrl(api, maxWidth = 600)
	}
	// A missing percentage counts as 0 and hides the bar; 37.5 becomes 0.375.
	val progress = (item.userData?.playedPercentage ?: 0.0) / 100.0
	Column(modifier = Modifier.width(220.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
		// The border is 3 dp only on the selected card, and it shares the 10 dp rounded shape with
		// the clip so the outline follows the corners.
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.height(124.dp)
				.clip(RoundedCornerShape(10.dp))
				.background(Color.White.copy(alpha = 0.1f))
				.border(if (selected) 3.dp else 0.dp, Color.White, RoundedCornerShape(10.dp)),
		) {
			AsyncImage(
				model = imageUrl,
				contentDescription = item.name,
				modifier = Modifier.fillMaxSize(),
				contentScale = ContentScale.Crop,
			)
			// The bar is a faint full-width track with a white fill as wide as the fraction. The
			// fraction is clamped to 0..1, so a value above 100 percent still stays within the
			// track.
			if (progress > 0.0) {
				Box(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color.White.copy(alpha = 0.2f))) {
					Box(modifier = Modifier.fillMaxWidth(progress.toFloat().coerceIn(0f, 1f)).fillMaxHeight().background(Color.White))
				}
			}
		}
		// Episodes show their series with the season and episode numbers under it.
		Text(
			text = if (item.type == BaseItemKind.EPISODE) item.seriesName ?: item.name.orEmpty() else item.name.orEmpty(),
			color = if (selected) Color.White else Color.White.copy(alpha = 0.8f),
			fontSize = 14.sp,
			fontWeight = FontWeight.SemiBold,
			maxLines = 1,
			overflow = TextOverflow.Ellipsis,
		)
		// Example: season 2, episode 5 named Pilot shows S2:E5 Pilot; a missing number shows as 0.
		if (item.type == BaseItemKind.EPISODE) {
			Text(
				text = "S${item.parentIndexNumber ?: 0}:E${item.indexNumber ?: 0} ${item.name.orEmpty()}",
				color = Color.White.copy(alpha = 0.6f),
				fontSize = 12.sp,
				maxLines = 1,
				overflow = TextOverflow.Ellipsis,
			)
		}
	}
}
