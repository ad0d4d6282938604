package org.daldano.androidtv.ui.itemdetail

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import org.daldano.androidtv.R
import org.daldano.androidtv.ui.TextUnderButton
import org.daldano.androidtv.ui.base.JellyfinTheme

/**
 * Row presenter that renders the season tabs as a Compose flow row of buttons.
 */
class SeasonTabsRowPresenter : RowPresenter() {
	init {
		headerPresenter = null
		setSelectEffectEnabled(false)
	}

	override fun isUsingDefaultSelectEffect(): Boolean = false

	override fun createRowViewHolder(parent: ViewGroup): ViewHolder {
		val context = parent.context
		val composeView = ComposeView(context)
		// A freshly created view is not attached yet, so it takes the parent's composition
		// context, lifecycle owner and saved-state owner; Compose needs these to compose and keep
		// state.
		composeView.setParentCompositionContext(parent.findViewTreeCompositionContext())
		composeView.setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
		composeView.setViewTreeSavedStateRegistryOwner(parent.findViewTreeSavedStateRegistryOwner())
		composeView.layoutParams = ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
		return SeasonTabsViewHolder(composeView)
	}

	override fun onBindRowViewHolder(holder: ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)
		// Holders or items of other types are left unbound.
		val vh = holder as? SeasonTabsViewHolder ?: return
		val row = item as? SeasonTabsRow ?: return
		vh.composeView.setContent {
			JellyfinTheme {
				val selected by row.selectedIndex.collectAsState()
				// At most seven tabs per line, then wraps.
				FlowRow(
					modifier = Modifier
						.fillMaxWidth()
						.padding(start = 56.dp, top = 8.dp, end = 56.dp, bottom = 8.dp),
					horizontalArrangement = Arrangement.spacedBy(20.dp),
					verticalArrangement = Arrangement.spacedBy(16.dp),
					maxItemsInEachRow = 7,
				) {
					row.seasons.forEachIndexed { index, season ->
						// The first tab shows the full season name, the others only the number
						val label = if (index == 0) {
							// The first tab falls back to "Season 1" when both name and number are
							// missing. Later tabs fall back to their position, so index 2 shows
							// "3".
							season.name ?: "Season ${season.indexNumber ?: 1}"
						} else {
							(season.indexNumber ?: (index + 1)).toString()
						}
						// The factory runs once per tab of a row and captures its index and label;
						// keyed to the row, a recycled holder builds new tabs. Only update re-runs
						// when the selection changes, so exactly the tab equal to selectedIndex is
						// activated.
						key(row) { AndroidView(
							factory = { ctx ->
								TextUnderButton.create(
									ctx,
									R.drawable.ic_tv,
									0,
									0,
									label,
									onClickListener = {
										row.selectedIndex.value = index
										row.onSeasonSelected(index)
									}
								).apply {
									hideIcon()
								}
							},
							update = { btn ->
								btn.isActivated = (selected == index)
							}
						) }
					}
				}
			}
		}
	}

	private class SeasonTabsViewHolder(val composeView: ComposeView) : ViewHolder(composeView)
}
