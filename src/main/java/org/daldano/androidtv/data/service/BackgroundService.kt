package org.daldano.androidtv.data.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.daldano.androidtv.util.apiclient.getUrl
import org.daldano.androidtv.util.apiclient.itemBackdropImages
import org.daldano.androidtv.util.apiclient.parentBackdropImages
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.model.api.BaseItemDto

/** Holds the backdrop shown behind the browsing screens. */
class BackgroundService(private val api: ApiClient) {
	private val _backdropUrl = MutableStateFlow<String?>(null)
	val backdropUrl: StateFlow<String?> = _backdropUrl.asStateFlow()

	/** Shows the item's first backdrop (its own, else its parent's); null or no backdrop clears it. */
	fun setBackground(item: BaseItemDto?, fadeIn: Boolean = true) {
		val backdrop = item?.let { (it.itemBackdropImages + it.parentBackdropImages).firstOrNull() }
		_backdropUrl.value = backdrop?.getUrl(api, maxWidth = 1920)
	}
}
