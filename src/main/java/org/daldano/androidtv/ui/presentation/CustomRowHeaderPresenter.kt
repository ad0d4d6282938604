package org.daldano.androidtv.ui.presentation

import android.graphics.Color
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

/**
 * Plain row header: the row's title in white, so it reads on the dark home background.
 */
class CustomRowHeaderPresenter : RowHeaderPresenter() {
	override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
		super.onBindViewHolder(viewHolder, item)
		viewHolder.view.findViewById<TextView>(androidx.leanback.R.id.row_header)?.setTextColor(Color.WHITE)
	}
}
