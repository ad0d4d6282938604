package org.daldano.androidtv.ui.presentation

import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.leanback.widget.Presenter
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import kotlinx.coroutines.flow.MutableStateFlow
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.itemhandling.BaseRowItem

class EpisodePresenter : Presenter() {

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
			isClickable = true
		}

		return EpisodeViewHolder(composeView)
	}

	override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
		// Other holder or item types are ignored, and the holder keeps whatever it last showed.
		val episodeHolder = viewHolder as? EpisodeViewHolder ?: return
		val baseRowItem = item as? BaseRowItem ?: return
		episodeHolder.bind(baseRowItem)
	}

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
		 * Focus lands on the ComposeView itself, not inside the composition, so its focus state is
		 * mirrored here for the card.
		 */
		private val focusedFlow = MutableStateFlow(false)

		init {
			// Track the view's focus state
			composeView.setOnFocusChangeListener { _, hasFocus ->
				focusedFlow.value = hasFocus
			}
			// Content is set once per holder. bind and unbind only push values into the flows,
			// which recomposes the card instead of rebuilding it.
			composeView.setContent {
                JellyfinTheme {
                    val currentItem by itemFlow.collectAsState()
                    val isFocused by focusedFlow.collectAsState()

                    // Clicks are sent back through performClick so the view's own click listener
                    // handles them.
                    EpisodeCardContent(
                        item = currentItem,
                        isFocused = isFocused,
                        onClick = {
                            // Trigger normal click handling
                            composeView.performClick()
                        },
                    )
                }
            }
		}

		fun bind(item: BaseRowItem) {
			itemFlow.value = item
		}

		/**
		 * Clearing to null stops a recycled holder from showing the previous item until it is
		 * bound again.
		 */
		fun unbind() {
			itemFlow.value = null
		}
	}
}
