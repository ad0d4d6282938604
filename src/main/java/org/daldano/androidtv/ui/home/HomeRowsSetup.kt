/*
 * Builds the home screen rows in a fixed order: hero, continue watching, notifications, now
 * playing, spotlight, new movies, new series and Drama. Live TV follows when channels exist, then
 * the other genre rows, then the caller's remaining rows. It first derives navigation labels from
 * the library views and publishes them to the hero row. Rows added through addToRowsAdapter share
 * one CardPresenter. Every row is appended to the same fragment adapter, so call order is display
 * order.
 */
package org.daldano.androidtv.ui.home

import android.os.SystemClock
import androidx.leanback.widget.Row
import kotlinx.coroutines.flow.MutableStateFlow
import org.daldano.androidtv.constant.ImageType
import org.daldano.androidtv.ui.presentation.CardPresenter
import org.daldano.androidtv.ui.presentation.MutableObjectAdapter
import org.daldano.sdk.model.api.BaseItemDto
import timber.log.Timber

internal fun HomeRowsFragment.setupRows(
    availableViews: List<BaseItemDto>,
    continueWatchingRow: HomeFragmentRow,
    liveTvChannels: List<BaseItemDto>,
    rows: List<HomeFragmentRow>,
) {
    // Generate navigation items from available library views, filtering out blank names
    navigationViews = availableViews
        .filter { !it.name.isNullOrBlank() }
        .distinctBy { it.id }
    // Example: the views [Movies id 1, blank id 2, Movies id 1] yield navItems [Movies].
    val navItems = navigationViews
        .map { it.name ?: "" }

    // The fixed entries come first, so library labels start at index 6; with one view, the list
    // has seven items.
    heroRow.navigationItems.value = listOf("Search", "Home", "Films", "Series", "My List", "Logout") + navItems
    Timber.d("PERF nav items set to: %s", heroRow.navigationItems.value)

    // Common presenter for standard cards
    val cardPresenter = CardPresenter(true, ImageType.THUMB, 150, false)

    (adapter as MutableObjectAdapter<Row>).add(heroRow)
    continueWatchingRow.addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
    notificationsRow.addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
    nowPlaying.addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
    (adapter as MutableObjectAdapter<Row>).add(SpotlightRow(spotlightViewModel.items))
    helper.loadNewMovies().addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
    helper.loadNewSeries().addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
    helper.loadGenreRow("Drama").addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)

    // Live TV row
    if (liveTvChannels.isNotEmpty()) {
        val liveTvRow = LiveTvChannelsRow(MutableStateFlow(liveTvChannels))
        (adapter as MutableObjectAdapter<Row>).add(liveTvRow)
    }

    // Remaining genre rows
    listOf("Action", "Horror", "Sci-Fi", "Kids", "Christmas")
        .forEach { genre ->
            helper.loadGenreRow(genre).addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
        }

    // Add remaining home content rows
    rows.forEach { row ->
        row.addToRowsAdapter(requireContext(), cardPresenter, adapter as MutableObjectAdapter<Row>)
    }

    Timber.d("PERF t=%d HomeRowsFragment all row fetches DISPATCHED (rows=%d)", SystemClock.elapsedRealtime(), adapter.size())
}
