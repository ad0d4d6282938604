package org.daldano.androidtv.ui.home

import org.daldano.androidtv.ui.itemhandling.BaseRowItem
import org.daldano.androidtv.update.UpdateManifest

/**
 * Notification card for an offered update; choosing it applies the update.
 */
class UpdateNoticeRowItem(val manifest: UpdateManifest) : BaseRowItem() {
	override val cardTitle get() = listOfNotNull("Update available", manifest.versionName).joinToString(" ")
}
