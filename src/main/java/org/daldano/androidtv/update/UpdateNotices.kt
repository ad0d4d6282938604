package org.daldano.androidtv.update

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Update manifests offered by the check at start, shown as notices on the home screen.
 */
class UpdateNotices {
	private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
	private var started = false

	private val _notices = MutableStateFlow<List<UpdateManifest>>(emptyList())
	val notices: StateFlow<List<UpdateManifest>> = _notices.asStateFlow()

	// Only the first call checks.
	fun startCheck(context: Context) {
		if (started) return
		started = true
		scope.launch {
			UpdateChecker.checkForUpdate(context.applicationContext)?.let { manifest -> _notices.update { it + manifest } }
		}
	}

	// A failed download or install is logged and the notice stays.
	suspend fun apply(context: Context, manifest: UpdateManifest) {
		try {
			UpdateChecker.installUpdate(context, UpdateChecker.downloadUpdate(context, manifest))
		} catch (exc: Exception) {
			Timber.w(exc, "Unable to apply update %s", manifest.versionName)
		}
	}
}
