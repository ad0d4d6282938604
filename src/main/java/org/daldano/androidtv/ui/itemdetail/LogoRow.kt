package org.daldano.androidtv.ui.itemdetail

import androidx.leanback.widget.Row
import org.daldano.sdk.model.api.BaseItemDto

/** A row carrying a single item whose logo should be rendered. */
class LogoRow(val item: BaseItemDto) : Row()
