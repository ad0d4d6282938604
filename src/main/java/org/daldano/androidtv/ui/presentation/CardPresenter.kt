/*
 * Builds leanback image cards and fills them with a row item's title and an image URL picked from
 * the item's image tags. Each card's image box is sized from a fixed dp height and an aspect ratio
 * per image type. Sizing happens once per created view; binding only swaps the text and image.
 */
package org.daldano.androidtv.ui.presentation

import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import coil3.load
import org.daldano.androidtv.constant.ImageType
import org.daldano.androidtv.ui.itemhandling.BaseItemDtoBaseRowItem
import org.daldano.androidtv.ui.itemhandling.BaseRowItem
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemBackdropImages
import org.daldano.androidtv.util.apiclient.itemImages
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.androidtv.util.apiclient.seriesPrimaryImage
import org.daldano.androidtv.util.dp
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.daldano.sdk.model.api.ImageType as ItemImageType

/**
 * Image card for a row item: a poster (POSTER, SQUARE) or a landscape image (THUMB, BANNER) of
 * staticHeight dp, and the title below when showInfo. preferSeriesImage makes episodes show
 * their series' poster instead of their own image.
 */
class CardPresenter(
	private val showInfo: Boolean,
	private val imageType: ImageType,
	private val staticHeight: Int,
	private val preferSeriesImage: Boolean,
) : Presenter(), KoinComponent {
	companion object {
		/**
		 * Lives in the companion, so one pool is shared by every CardPresenter.
		 */
		val recycledViewPool = RecyclerView.RecycledViewPool()
	}

	private val api by inject<ApiClient>()

	override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
		val card = ImageCardView(parent.context).apply {
			isFocusable = true
			isFocusableInTouchMode = true
			cardType = if (showInfo) ImageCardView.CARD_TYPE_INFO_UNDER else ImageCardView.CARD_TYPE_MAIN_ONLY
			val height = staticHeight.dp(parent.context)
			val aspect = when (imageType) {
				ImageType.POSTER -> 2f / 3f
				ImageType.SQUARE -> 1f
				ImageType.THUMB -> 16f / 9f
				ImageType.BANNER -> 1000f / 185f
			}
			// Width is height times aspect: at 150 dp on a 2.0-density screen the height is 300
			// px, so a POSTER is 200 px wide and a THUMB 533.
			setMainImageDimensions((height * aspect).toInt(), height)
		}
		return ViewHolder(card)
	}

	override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
		val card = viewHolder.view as ImageCardView
		val rowItem = item as? BaseRowItem
		card.titleText = rowItem?.cardTitle
		// Only BaseItemDtoBaseRowItem items produce a URL; any other item passes null to load.
		card.mainImageView.load((rowItem as? BaseItemDtoBaseRowItem)?.baseItem?.let(::imageUrl))
	}

	/**
	 * Clears the image so a recycled card does not show the previous item's picture.
	 */
	override fun onUnbindViewHolder(viewHolder: ViewHolder) {
		(viewHolder.view as ImageCardView).mainImageView.setImageDrawable(null)
	}

	private fun imageUrl(item: BaseItemDto): String? {
		val poster = item.itemImages[ItemImageType.PRIMARY]
		// First match wins: the series poster when preferred and present; for POSTER and SQUARE
		// the item's primary image, then the series poster; otherwise thumb, own backdrop, parent
		// backdrop, then primary.
		val image = when {
			preferSeriesImage && item.seriesPrimaryImage != null -> item.seriesPrimaryImage
			imageType == ImageType.POSTER || imageType == ImageType.SQUARE -> poster ?: item.seriesPrimaryImage
			else -> item.itemImages[ItemImageType.THUMB]
				?: item.itemBackdropImages.firstOrNull()
				?: item.parentBackdropImages.firstOrNull()
				?: poster
		}
		return image?.getUrl(api, maxWidth = 600)
	}
}
