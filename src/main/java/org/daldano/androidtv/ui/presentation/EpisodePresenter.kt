/*
 * Presents episode items in a Leanback row as focusable cards drawn with Jetpack Compose. Each
 * view holder owns one ComposeView whose content collects two state flows, the bound item and the
 * focus flag. As a result, bind, unbind and focus changes only push new values and recompose the
 * card instead of recreating the view. The card composable loads an image, draws a progress bar
 * from the played percentage, and shows the episode label, title, overview, premiere date and
 * rating.
 */
package org.daldano.androidtv.ui.presentation

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.leanback.widget.Presenter
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import coil3.compose.AsyncImage
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.ui.itemhandling.BaseItemDtoBaseRowItem
import org.daldano.androidtv.ui.itemhandling.BaseRowItem
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.ImageType
import org.koin.compose.koinInject

class EpisodePresenter : Presenter() {

	/**
	 * The composition, lifecycle and saved-state owners are taken from the parent when the view is
	 * created, so the card composes within the host screen's tree.
	 */
	override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
		val composeView = ComposeView(parent.context).apply {
			// Use the parent's composition context
			setParentCompositionContext(parent.findViewTreeCompositionContext())

			// Enable Compose in RecyclerView by setting the lifecycle owner and saved state registry owner
			setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
			setViewTreeSavedStateRegistryOwner(parent.findViewTreeSavedStateRegistryOwner())

			// Enable focus for D-Pad navigation (accessibility & remote)
			isFocusable = true
			isFocusableInTouchMode = true
			// A clickable view lets the composable's click, forwarded through performClick, reach
			// whatever click listener the row attaches to this view.
			isClickable = true
		}

		return EpisodeViewHolder(composeView)
	}

	override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
		// Holders not created here and items that are not a BaseRowItem are ignored, so the card
		// keeps whatever it showed before.
		val episodeHolder = viewHolder as? EpisodeViewHolder ?: return
		val baseRowItem = item as? BaseRowItem ?: return
		episodeHolder.bind(baseRowItem)
	}

	/**
	 * Clearing the item blanks the card while the view waits to be rebound.
	 */
	override fun onUnbindViewHolder(viewHolder: ViewHolder) {
		(viewHolder as? EpisodeViewHolder)?.unbind()
	}

	/**
	 * ViewHolder that hosts Compose content via ComposeView
	 */
	private class EpisodeViewHolder(
		val composeView: ComposeView
	) : ViewHolder(composeView) {

		// Use StateFlow so we can update from bind() and read in Compose
		private val itemFlow = MutableStateFlow<BaseRowItem?>(null)
		/**
		 * Starts false because the focus listener below only reports later changes.
		 */
		private val focusedFlow = MutableStateFlow(false)

		init {
			// Track the view's focus state
			composeView.setOnFocusChangeListener { _, hasFocus ->
				focusedFlow.value = hasFocus
			}
			// setContent runs once per holder, so the same composition is reused each time the
			// view is recycled and rebound.
			composeView.setContent {
                JellyfinTheme {
                    val currentItem by itemFlow.collectAsState()
                    val isFocused by focusedFlow.collectAsState()

                    // With no item bound, the lambda returns before drawing anything, which leaves
                    // the view empty.
                    EpisodeCardContent(
                        rowItem = currentItem ?: return@JellyfinTheme,
                        focused = isFocused,
                        onClick = {
                            // Trigger normal click handling
                            composeView.performClick()
                        },
                    )
                }
            }
		}

		/**
		 * StateFlow ignores a value equal to the current one, so rebinding an equal item causes no
		 * recomposition.
		 */
		fun bind(item: BaseRowItem) {
			itemFlow.value = item
		}

		fun unbind() {
			itemFlow.value = null
		}
	}
}

/**
 * Lays out a 280 dp column with a thumbnail and progress bar, then the episode label and title, up
 * to three lines of overview, and a date and rating line.
 */
@Composable
private fun EpisodeCardContent(
	rowItem: BaseRowItem,
	focused: Boolean,
	onClick: () -> Unit
) {
	// Only BaseItemDtoBaseRowItem carries the item fields used below; any other row item renders
	// nothing.
	val item = (rowItem as? BaseItemDtoBaseRowItem)?.baseItem ?: return
	val api = koinInject<ApiClient>()

	// Keyed on item, so the URL is rebuilt only when a different item is bound, not when focus
	// changes.
	val imageUrl = remember(item) {
		// Prefers the episode's primary image and falls back to the parent's first backdrop; with
		// neither, imageUrl is null.
		val image = item.itemImages[ImageType.PRIMARY] ?: item.parentBackdropImages.firstOrNull()
		image?.getUrl(api, 600)
	}

	// Missing user data or percentage counts as 0, which hides the progress bar.
	val playedPercentage = item.userData?.playedPercentage ?: 0.0
	val cardWidth = 280.dp

	// An indexNumber of 3 gives "EPISODE 3"; a null index gives an empty string, which suppresses
	// the label.
	val episodeNumber = remember(item) {
		item.indexNumber?.let { "EPISODE $it" } ?: ""
	}

	// Padding of 8 dp on each side leaves 280 − 16 = 264 dp of content, matching the thumbnail
	// width.
	Column(
		modifier = Modifier
			.width(cardWidth)
			.padding(8.dp)
			.clickable { onClick() },
		verticalArrangement = Arrangement.spacedBy(8.dp),
		horizontalAlignment = Alignment.Start
	) {
		// 264 × 148 dp is close to 16:9. The border uses the same 12 dp corner shape so it follows
		// the clipped edge, and it has width only while the card is focused.
		Box(
			modifier = Modifier
				.width(264.dp)
				.height(148.dp)
				.clip(RoundedCornerShape(12.dp))
				.background(Color.White.copy(alpha = 0.1f))
				.border(
					width = if (focused) 4.dp else 0.dp,
					color = Color.White,
					shape = RoundedCornerShape(12.dp)
				),
			contentAlignment = Alignment.TopStart
		) {
			// Crop scales the image to cover the whole box, trimming any overflow instead of
			// letterboxing.
			AsyncImage(
				model = imageUrl,
				contentDescription = item.name,
				modifier = Modifier.fillMaxSize(),
				contentScale = ContentScale.Crop
			)

			// Playback progress bar along the bottom edge
			if (playedPercentage > 0.0) {
				// A translucent 4 dp track pinned to the bottom edge of the thumbnail.
				Box(
					modifier = Modifier
						.align(Alignment.BottomStart)
						.fillMaxWidth()
						.height(4.dp)
						.background(Color.White.copy(alpha = 0.2f)),
					contentAlignment = Alignment.TopStart
				) {
					// The fill fraction is the percentage divided by 100, so 42.5% fills 0.425 of
					// the track width.
					Box(
						modifier = Modifier
							.fillMaxWidth((playedPercentage / 100.0).toFloat())
							.fillMaxHeight()
							.background(Color(0xFF007AFF))
					)
				}
			}
		}

		Column(
			verticalArrangement = Arrangement.spacedBy(2.dp),
			horizontalAlignment = Alignment.Start
		) {
			if (episodeNumber.isNotEmpty()) {
				Text(
					text = episodeNumber,
					color = if (focused) Color.White else Color.White.copy(alpha = 0.7f),
					fontSize = 11.sp,
					fontWeight = FontWeight.Bold,
					maxLines = 1
				)
			}
			// A null name renders as empty text, so the title line is still laid out.
			Text(
				text = item.name ?: "",
				color = Color.White,
				fontSize = 15.sp,
				fontWeight = FontWeight.Bold,
				overflow = TextOverflow.Ellipsis,
				maxLines = 1
			)
		}

		// Up to three lines of overview at an 18 sp line height; a longer overview ends with an
		// ellipsis.
		Text(
			text = item.overview ?: "",
			color = Color.White.copy(alpha = 0.8f),
			fontSize = 13.sp,
			lineHeight = 18.sp,
			overflow = TextOverflow.Ellipsis,
			maxLines = 3
		)

		// The pattern gives an abbreviated month name, an unpadded day and a four-digit year,
		// using the default locale.
		val dateText = item.premiereDate?.let {
			DateTimeFormatter.ofPattern("MMM d, yyyy").format(it)
		}
		// Joins whichever of date and rating exist with two spaces; when both are missing the
		// string is empty and the line is skipped.
		val info = listOfNotNull(dateText, item.officialRating).joinToString("  ")
		if (info.isNotEmpty()) {
			Text(
				text = info,
				color = Color.White.copy(alpha = 0.6f),
				fontSize = 11.sp,
				fontWeight = FontWeight.Medium
			)
		}
	}
}
