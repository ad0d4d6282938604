package org.daldano.androidtv.ui.navigation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * MainActivity applies the destinations; one navigated while nobody collects is dropped.
 */
class NavigationRepository {
	private val _destinations = MutableSharedFlow<Destination>(extraBufferCapacity = 16)
	val destinations: SharedFlow<Destination> = _destinations.asSharedFlow()

	fun navigate(destination: Destination) {
		_destinations.tryEmit(destination)
	}
}
