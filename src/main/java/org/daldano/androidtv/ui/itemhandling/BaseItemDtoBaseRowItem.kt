/*
 * Card wrapping a server item; its title is the name, or null.
 */
package org.daldano.androidtv.ui.itemhandling

import org.daldano.sdk.model.api.BaseItemDto

open class BaseItemDtoBaseRowItem(val baseItem: BaseItemDto?) : BaseRowItem() {
	override val cardTitle get() = baseItem?.name
}
