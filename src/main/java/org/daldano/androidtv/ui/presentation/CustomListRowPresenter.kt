/*
 * Base list-row presenter that turns off the default shadow, ignores select-level changes, uses a
 * custom header and gives every row one shared card view pool. On each bind it can replace the
 * parent container's top padding and hides the header of a ListRow that has no header item.
 */
package org.daldano.androidtv.ui.presentation

import android.view.View
import androidx.core.view.isVisible
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter

open class CustomListRowPresenter @JvmOverloads constructor(
	private val topPadding: Int? = null,
	focusZoomFactor: Int = 2,
) : ListRowPresenter(focusZoomFactor) {
	override fun isUsingDefaultShadow() = false

	override fun onSelectLevelChanged(holder: RowPresenter.ViewHolder) {}

	override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder) {
		super.initializeRowViewHolder(holder)

		if (holder !is ListRowPresenter.ViewHolder) return

		holder.gridView.apply {
			// Rows reuse card views from the shared pool, and each row keeps 12 off-screen card
			// views cached.
			setRecycledViewPool(CardPresenter.recycledViewPool)
			setItemViewCacheSize(12)
		}
	}

	override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
		super.onBindRowViewHolder(holder, item)

		// Returns early when the row view has no parent that is a View, so neither padding nor
		// header visibility is changed.
		val container = holder.view?.parent as? View ?: return

		topPadding?.let { container.setPadding(container.paddingLeft, it, container.paddingRight, container.paddingBottom) }

		// Items that are not a ListRow keep their header visible; a ListRow shows it only when
		// headerItem is set.
		holder.headerViewHolder.view.isVisible = item !is ListRow || item.headerItem != null
	}

	init {
		// Use the custom row header
		headerPresenter = CustomRowHeaderPresenter()
	}
}
