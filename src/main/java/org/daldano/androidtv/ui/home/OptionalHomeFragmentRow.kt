package org.daldano.androidtv.ui.home

import android.content.Context
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.daldano.androidtv.ui.itemhandling.BaseRowItem
import org.daldano.androidtv.ui.presentation.CardPresenter
import org.daldano.androidtv.ui.presentation.MutableObjectAdapter

/**
 * A titled row of cards that is in the rows only while it has at least one card (notifications,
 * now playing). It comes back at the position it had when setupRows added it.
 */
class OptionalHomeFragmentRow(
	private val title: String,
	private val cards: Flow<List<BaseRowItem>>,
	private val scope: CoroutineScope,
) : HomeFragmentRow {
	override fun addToRowsAdapter(context: Context, cardPresenter: CardPresenter, rowsAdapter: MutableObjectAdapter<Row>) {
		val position = rowsAdapter.size()
		val adapter = MutableObjectAdapter<Any>(cardPresenter)
		val row = ListRow(HeaderItem(title), adapter)
		var shown = false
		scope.launch {
			cards.collect { items ->
				adapter.replaceAll(items)
				if (items.isNotEmpty() && !shown) rowsAdapter.add(position.coerceAtMost(rowsAdapter.size()), row)
				if (items.isEmpty() && shown) rowsAdapter.remove(row)
				shown = items.isNotEmpty()
			}
		}
	}
}
