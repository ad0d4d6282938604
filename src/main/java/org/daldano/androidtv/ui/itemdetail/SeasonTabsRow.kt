package org.daldano.androidtv.ui.itemdetail

import androidx.leanback.widget.Row
import kotlinx.coroutines.flow.MutableStateFlow
import org.daldano.sdk.model.api.BaseItemDto

/**
 * Row containing the season tabs for a TV series item.
 */
class SeasonTabsRow(
	val seasons: List<BaseItemDto>,
	val onSeasonSelected: (Int) -> Unit,
) : Row() {
	/** Index of the highlighted season. */
	val selectedIndex = MutableStateFlow(0)
}
