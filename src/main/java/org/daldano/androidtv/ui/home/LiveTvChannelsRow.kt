/*
 * Leanback row holding the channel list flow its presenter collects.
 */
package org.daldano.androidtv.ui.home

import androidx.leanback.widget.Row
import kotlinx.coroutines.flow.StateFlow
import org.daldano.sdk.model.api.BaseItemDto

class LiveTvChannelsRow(val channels: StateFlow<List<BaseItemDto>>) : Row()
