/*
 * Presents a LiveTvChannelsRow as a ComposeView with no header and no select effect. When created,
 * the view takes the parent's composition context, lifecycle owner and saved-state owner. On bind,
 * its content collects the row's channel flow and redraws the channel content with each new list.
 */
package org.daldano.androidtv.ui.home

import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto
import org.koin.compose.koinInject

/**
 * Focus moves into the channel circles of the composition; select on one plays it.
 */
class LiveTvChannelsRowPresenter(
	private val onPlay: (BaseItemDto) -> Unit,
) : RowPresenter() {
	init {
		setHeaderPresenter(null)
		setSelectEffectEnabled(false)
	}

	override fun isUsingDefaultSelectEffect() = false

	override fun createRowViewHolder(parent: ViewGroup) = ViewHolder(
		ComposeView(parent.context).apply {
			// Copied from the parent so the composition joins the row list's composition and
			// lifecycle.
			setParentCompositionContext(parent.findViewTreeCompositionContext())
			setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
			setViewTreeSavedStateRegistryOwner(parent.findViewTreeSavedStateRegistryOwner())
			layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		},
	)

	override fun onBindRowViewHolder(holder: ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)
		// Any other row type is left as bound by the superclass, with no content set.
		val row = item as? LiveTvChannelsRow ?: return
		(holder.view as ComposeView).setContent {
			JellyfinTheme {
				val channels by row.channels.collectAsState()
				LiveTvChannelsRowContent(channels = channels, api = koinInject(), onChannelClick = onPlay)
			}
		}
	}
}
