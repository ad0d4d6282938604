/*
 * Leanback row presenter that draws one centered logo for a LogoRow's item. createRowViewHolder
 * builds a fixed-height frame holding the image view. onBindRowViewHolder asks the injected
 * ImageHelper for a logo URL at width 1000 and loads it, or blanks the view when there is none.
 */
package org.daldano.androidtv.ui.itemdetail

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.leanback.widget.RowPresenter
import org.daldano.androidtv.ui.AsyncImageView
import org.daldano.androidtv.util.ImageHelper
import org.daldano.androidtv.util.dp
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Presenter that renders an item's logo (clear art) from Jellyfin. */
class LogoRowPresenter : RowPresenter(), KoinComponent {
	private val imageHelper: ImageHelper by inject()

	init {
		// With no header, the row draws only the logo. With no select effect, focus does not dim
		// it.
		headerPresenter = null
		selectEffectEnabled = false
	}

	// Disable the default row select (scale-up) effect so the logo row always stays at scale 1.0.
	override fun isUsingDefaultSelectEffect(): Boolean = false

	override fun createRowViewHolder(parent: ViewGroup): ViewHolder {
		val context = parent.context

		val container = FrameLayout(context).apply {
			layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				260.dp(context),
			)
			// The row is not focusable, so D-pad navigation passes over it.
			isFocusable = false
			isFocusableInTouchMode = false
		}

		val logoView = AsyncImageView(context).apply {
			layoutParams = FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				140.dp(context),
			).apply {
				gravity = Gravity.CENTER
				topMargin = 60.dp(context)
			}
			scaleType = ImageView.ScaleType.FIT_CENTER
			adjustViewBounds = true
		}

		container.addView(logoView)

		return LogoViewHolder(container, logoView)
	}

	override fun onBindRowViewHolder(holder: ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)

		// Holders or items of other types are skipped without binding.
		val vh = holder as? LogoViewHolder ?: return
		val logoRow = item as? LogoRow ?: return

		val logoUrl = imageHelper.getLogoImageUrl(logoRow.item, 1000)
		if (logoUrl != null) {
			vh.logoView.load(logoUrl)
		} else {
			// Clears the image so a recycled holder does not keep the previous item's logo.
			vh.logoView.setImageDrawable(null)
		}
	}

	private class LogoViewHolder(
		view: FrameLayout,
		val logoView: AsyncImageView,
	) : ViewHolder(view)
}
