/*
 * Presents a SpotlightRow as one focusable ComposeView with no header or select effect. On bind, a
 * focus listener feeds the holder's focused flow and a key listener moves the row's index or opens
 * an item. The composition collects items, index and focus and redraws whenever any of them
 * changes. Unbind removes both listeners, so a recycled view stops acting on the old row.
 */
package org.daldano.androidtv.ui.home

import android.view.KeyEvent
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
import kotlinx.coroutines.flow.MutableStateFlow
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.sdk.model.api.BaseItemDto

/**
 * Left and right step through the spotlight items, wrapping at both ends; select opens the
 * active one.
 */
class SpotlightRowPresenter(
	private val onOpen: (BaseItemDto) -> Unit,
) : RowPresenter() {
	init {
		setHeaderPresenter(null)
		setSelectEffectEnabled(false)
	}

	override fun isUsingDefaultSelectEffect() = false

	override fun createRowViewHolder(parent: ViewGroup): ViewHolder = SpotlightViewHolder(
		ComposeView(parent.context).apply {
			setParentCompositionContext(parent.findViewTreeCompositionContext())
			setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
			setViewTreeSavedStateRegistryOwner(parent.findViewTreeSavedStateRegistryOwner())
			layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			// Focusable so the row itself takes D-pad focus and its key listener gets the keys.
			isFocusable = true
			isFocusableInTouchMode = true
		},
	)

	override fun onBindRowViewHolder(holder: ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)
		if (holder !is SpotlightViewHolder) return
		val row = item as? SpotlightRow ?: return
		val composeView = holder.view as ComposeView

		composeView.setOnFocusChangeListener { _, hasFocus -> holder.focused.value = hasFocus }
		composeView.setOnKeyListener { _, keyCode, event ->
			val items = row.items.value
			// Key ups are never consumed, and with no items every key passes on.
			if (event.action != KeyEvent.ACTION_DOWN || items.isEmpty()) return@setOnKeyListener false
			// The stored index may exceed a shrunken list, so it is clamped first; index 4 with 3
			// items acts as 2.
			val index = row.index.value.coerceIn(0, items.lastIndex)
			when (keyCode) {
				// Adding size keeps the result non-negative: left at index 0 of 5 gives (0 - 1 +
				// 5) % 5 = 4, and right from 4 gives 0.
				KeyEvent.KEYCODE_DPAD_LEFT -> row.index.value = (index - 1 + items.size) % items.size
				KeyEvent.KEYCODE_DPAD_RIGHT -> row.index.value = (index + 1) % items.size
				KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_NUMPAD_ENTER -> onOpen(items[index])
				else -> return@setOnKeyListener false
			}
			true
		}
		composeView.setContent {
			JellyfinTheme {
				val items by row.items.collectAsState()
				val index by row.index.collectAsState()
				val focused by holder.focused.collectAsState()
				SpotlightRowContent(items = items, index = index, focused = focused)
			}
		}
	}

	override fun onUnbindRowViewHolder(holder: ViewHolder) {
		super.onUnbindRowViewHolder(holder)
		(holder.view as? ComposeView)?.apply {
			setOnKeyListener(null)
			setOnFocusChangeListener(null)
		}
	}

	private class SpotlightViewHolder(view: ComposeView) : ViewHolder(view) {
		/**
		 * Per-holder focus flag, false until the view first gains focus.
		 */
		val focused = MutableStateFlow(false)
	}
}
