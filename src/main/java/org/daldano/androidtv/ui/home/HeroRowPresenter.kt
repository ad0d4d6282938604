/*
 * Shows a home-screen hero banner as one Leanback row by hosting a Compose HomeHero inside a
 * focusable ComposeView, and handles D-pad keys for it in a plain view key listener. The key
 * listener and the focus listener change the HeroRow's state flows, such as selectedButton, index
 * and activeNavigation. The Compose content collects those flows, so each change redraws the hero.
 * One integer, selectedButton, encodes the focus position: hero buttons 0 to 3, resume items from
 * 20, and navigation entries from NAV_BUTTON_BASE.
 */
package org.daldano.androidtv.ui.home

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import kotlinx.coroutines.flow.MutableStateFlow
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.sdk.model.api.BaseItemDto

class HeroRowPresenter(
	private val onPlay: (BaseItemDto) -> Unit,
	private val onToggleFavorite: (BaseItemDto) -> Unit,
	private val onOpenDetail: (BaseItemDto) -> Unit,
	private val onNavigate: (Int) -> Unit,
) : RowPresenter() {
	/**
	 * No header is drawn, and Leanback's selection dimming is off both here and in
	 * isUsingDefaultSelectEffect.
	 */
	init {
		setHeaderPresenter(null)
		setSelectEffectEnabled(false)
	}

	override fun isUsingDefaultSelectEffect() = false

	/**
	 * The parent's composition context, lifecycle owner and saved-state owner are found through
	 * the view tree and passed to the new ComposeView. The view is focusable so that it can
	 * receive key events for its OnKeyListener.
	 */
	override fun createRowViewHolder(parent: ViewGroup): ViewHolder {
		return HeroViewHolder(
			ComposeView(parent.context).apply {
				setParentCompositionContext(parent.findViewTreeCompositionContext())
				setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
				setViewTreeSavedStateRegistryOwner(parent.findViewTreeSavedStateRegistryOwner())
				layoutParams = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
				)
				isFocusable = true
				isFocusableInTouchMode = true
			},
			MutableStateFlow(false),
		)
	}

	/**
	 * Items that are not a HeroRow get only the base binding.
	 */
	override fun onBindRowViewHolder(holder: ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)
		if (holder !is HeroViewHolder) return
		val row = item as? HeroRow ?: return
		val composeView = holder.view as ComposeView

		// Selected button: 0..3 hero buttons, 20+ resume items, 100+ navigation entries
		composeView.setOnFocusChangeListener { _, hasFocus ->
			holder.focused.value = hasFocus
			// Whenever focus is gained or lost, any navigation selection falls back to hero button
			// 0.
			if (row.selectedButton.value >= NAV_BUTTON_BASE) row.selectedButton.value = 0
		}
		composeView.setOnKeyListener { _, keyCode, event ->
			if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
			if (row.selectedButton.value >= NAV_BUTTON_BASE) {
				when (keyCode) {
					KeyEvent.KEYCODE_DPAD_UP -> {
						// Moving up from the first navigation entry goes back to hero button 0.
						row.selectedButton.value = if (row.selectedButton.value == NAV_BUTTON_BASE) 0 else (row.selectedButton.value - 1).coerceAtLeast(NAV_BUTTON_BASE)
						return@setOnKeyListener true
					}

					KeyEvent.KEYCODE_DPAD_DOWN -> {
						// With an empty navigation list, lastIndex is -1, which is coerced to 0,
						// so DOWN stays on NAV_BUTTON_BASE.
						val maxNavigation = NAV_BUTTON_BASE + row.navigationItems.value.lastIndex.coerceAtLeast(0)
						row.selectedButton.value = (row.selectedButton.value + 1).coerceIn(NAV_BUTTON_BASE, maxNavigation)
						return@setOnKeyListener true
					}

					KeyEvent.KEYCODE_BACK,
					KeyEvent.KEYCODE_DPAD_RIGHT -> {
						row.selectedButton.value = 0
						return@setOnKeyListener true
					}

					// LEFT inside the navigation list is consumed and does nothing.
					KeyEvent.KEYCODE_DPAD_LEFT -> return@setOnKeyListener true
				}
			}
			val items = row.items.value
			// With no items and no navigation selection, keys are not consumed, so focus can leave
			// the row.
			if (items.isEmpty() && row.selectedButton.value < NAV_BUTTON_BASE) return@setOnKeyListener false
			when (keyCode) {
				KeyEvent.KEYCODE_DPAD_UP -> {
					// UP from a resume item returns to button 0. UP from a hero button jumps to
					// the currently active navigation entry.
					if (row.selectedButton.value >= 20) row.selectedButton.value = 0
					else row.selectedButton.value = NAV_BUTTON_BASE + row.activeNavigation.value
					true
				}
				KeyEvent.KEYCODE_DPAD_LEFT -> {
					// Resume selection stops at the first item (20).
					row.selectedButton.value = (row.selectedButton.value - 1).coerceAtLeast(if (row.selectedButton.value >= 20) 20 else 0)
					true
				}
				KeyEvent.KEYCODE_DPAD_RIGHT -> {
					row.selectedButton.value = if (row.selectedButton.value >= 20) {
						(row.selectedButton.value + 1).coerceAtMost(minOf(5, row.resumeItems.value.lastIndex) + 20)
					} else {
						(row.selectedButton.value + 1).coerceAtMost(3)
					}
					true
				}
				KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_NUMPAD_ENTER -> {
					// With no item at the current index, the key is still consumed but does
					// nothing, unless a navigation entry is selected.
					val item = items.getOrNull(row.index.value)
					if (row.selectedButton.value >= NAV_BUTTON_BASE) {
						row.activeNavigation.value = row.selectedButton.value - NAV_BUTTON_BASE
						onNavigate(row.activeNavigation.value)
						row.selectedButton.value = 0
					} else if (item == null) {
						return@setOnKeyListener true
					} else if (row.selectedButton.value >= 20) {
						// A resume offset with no matching resume item is ignored.
						row.resumeItems.value.getOrNull(row.selectedButton.value - 20)?.let(onPlay)
					} else when (row.selectedButton.value) {
						0 -> onPlay(item)
						1 -> onToggleFavorite(item)
						2 -> onOpenDetail(item)
						// Button 3 cycles the banner. With index 4 and 5 items, the index wraps to
						// 0. Here item is non-null, so size is never zero.
						3 -> row.index.value = (row.index.value + 1) % items.size
					}
					true
				}
				else -> false
			}
		}
		composeView.setContent {
			JellyfinTheme {
				val items by row.items.collectAsState()
				val index by row.index.collectAsState()
				val focusedValue by holder.focused.collectAsState()
				val selectedButton by row.selectedButton.collectAsState()
				val navigationItems by row.navigationItems.collectAsState()
				val activeNavigation by row.activeNavigation.collectAsState()
				val resumeItems by row.resumeItems.collectAsState()
				val featuredTrailerUrl by row.featuredTrailerUrl.collectAsState()
				val heroTrailerUrls by row.heroTrailerUrls.collectAsState()
				val showResumePreview by row.showResumePreview.collectAsState()
				HomeHero(
					items = items,
					index = index.coerceIn(0, (items.size - 1).coerceAtLeast(0)),
					focused = focusedValue,
					selectedButton = selectedButton,
					navigationItems = navigationItems,
					activeNavigation = activeNavigation,
					resumeItems = resumeItems,
					featuredTrailerUrl = featuredTrailerUrl,
					heroTrailerUrls = heroTrailerUrls,
					showResumePreview = showResumePreview,
					selectedResumeIndex = if (selectedButton >= 20) selectedButton - 20 else -1,
					onPlayResume = onPlay,
					onAdvance = remember(items, row) {
						{ if (items.isNotEmpty()) row.index.value = (row.index.value + 1) % items.size }
					},
				)
			}
		}
	}

	/**
	 * Only the listeners are cleared, which releases their captured row. The composition content
	 * stays set.
	 */
	override fun onUnbindRowViewHolder(holder: ViewHolder) {
		super.onUnbindRowViewHolder(holder)
		(holder.view as? ComposeView)?.apply {
			setOnKeyListener(null)
			setOnFocusChangeListener(null)
		}
	}

	/**
	 * The focused flow starts false and belongs to the holder, so it carries over across rebinds.
	 */
	private class HeroViewHolder(
		view: ComposeView,
		val focused: MutableStateFlow<Boolean>,
	) : ViewHolder(view)
}
