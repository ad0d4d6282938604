/*
 * Binds a card row like its parent, with shadows off and a density-scaled gap between cards.
 */
package org.daldano.androidtv.ui.presentation

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter

class ContinueWatchingRowPresenter : CustomListRowPresenter(null, 0) {
	override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)

		// Only list-row holders have a grid view; at density 2.0 the gap is 22 × 2 = 44 px.
		if (holder is ListRowPresenter.ViewHolder) {
			// 22dp between cards
			holder.gridView.horizontalSpacing = (22f * holder.view.resources.displayMetrics.density).toInt()
		}
	}

	init {
		shadowEnabled = false
	}
}
