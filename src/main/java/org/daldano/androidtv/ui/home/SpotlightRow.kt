/*
 * Row with the spotlight items flow and the active item's index, starting at 0.
 */
package org.daldano.androidtv.ui.home

import androidx.leanback.widget.Row
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.daldano.sdk.model.api.BaseItemDto

class SpotlightRow(val items: StateFlow<List<BaseItemDto>>) : Row() {
	val index = MutableStateFlow(0)
}
