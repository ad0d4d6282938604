package org.daldano.androidtv.ui.home

import android.content.Context
import androidx.leanback.widget.Row
import org.daldano.androidtv.ui.presentation.CardPresenter
import org.daldano.androidtv.ui.presentation.MutableObjectAdapter

/**
 * A home row that adds itself (and starts its loading) when setupRows reaches it.
 */
fun interface HomeFragmentRow {
	fun addToRowsAdapter(context: Context, cardPresenter: CardPresenter, rowsAdapter: MutableObjectAdapter<Row>)
}
