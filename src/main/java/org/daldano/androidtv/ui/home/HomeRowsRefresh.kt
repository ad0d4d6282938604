/*
 * After an optional 1.5-second wait, refreshes continue-watching data, then refreshes each
 * ItemRowAdapter row, calling either a full Retrieve or only ReRetrieveIfNeeded.
 */
package org.daldano.androidtv.ui.home

import androidx.leanback.widget.ListRow
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import org.daldano.androidtv.ui.itemhandling.ItemRowAdapter

internal suspend fun HomeRowsFragment.refreshRows(
    delayed: Boolean,
    force: Boolean,
) {
    if (delayed) delay(1.5.seconds)
    heroViewModel.refreshContinueWatching()
    for (i in 0 until adapter.size()) {
        // Rows that are not ListRows, and rows without an ItemRowAdapter, are skipped.
        val row = adapter[i] as? ListRow ?: continue
        val adapter = row.adapter as? ItemRowAdapter ?: continue
        if (force) adapter.Retrieve() else adapter.ReRetrieveIfNeeded()
    }
}
