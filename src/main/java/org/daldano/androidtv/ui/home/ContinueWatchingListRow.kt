package org.daldano.androidtv.ui.home

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import org.daldano.androidtv.ui.itemhandling.ItemRowAdapter

/**
 * Marker subclass so Continue Watching rows can be told apart from other list rows at runtime.
 */
class ContinueWatchingListRow(header: HeaderItem, adapter: ItemRowAdapter) : ListRow(header, adapter)
