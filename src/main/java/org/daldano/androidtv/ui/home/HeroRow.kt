/*
 * Holds the hero row's state: flows of items, resume items and trailer URLs passed in, plus
 * mutable flows for the shown item index, navigation labels, active tab, selected button and
 * resume-preview visibility.
 */
package org.daldano.androidtv.ui.home

import androidx.leanback.widget.Row
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.daldano.sdk.model.api.BaseItemDto

const val NAV_BUTTON_BASE = 100

class HeroRow(
	items: StateFlow<List<BaseItemDto>>,
	resumeItems: StateFlow<List<BaseItemDto>>,
	val featuredTrailerUrl: StateFlow<String?>,
	heroTrailerUrls: StateFlow<Map<String, String>>,
) : Row() {
	val items = items
	val resumeItems = resumeItems
	val heroTrailerUrls = heroTrailerUrls
	val index = MutableStateFlow(0)
	val navigationItems = MutableStateFlow(listOf("Search", "Home", "Films", "Series", "My List"))
	/**
	 * Starts at 1, the position of "Home" in navigationItems.
	 */
	val activeNavigation = MutableStateFlow(1)
	val selectedButton = MutableStateFlow(0)
	val showResumePreview = MutableStateFlow(true)
}
