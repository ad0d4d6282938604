package org.daldano.androidtv.ui.itemhandling

import androidx.leanback.widget.Presenter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.daldano.androidtv.ui.presentation.MutableObjectAdapter
import org.daldano.sdk.model.api.BaseItemDto
import timber.log.Timber

/**
 * Row adapter filled by a suspend loader. followsUserState marks rows whose items change with
 * the user's own actions (continue watching, favourites); only those reload on return.
 */
class ItemRowAdapter(
	presenter: Presenter,
	private val scope: CoroutineScope,
	private val followsUserState: Boolean = false,
	private val loader: suspend () -> List<BaseItemDto>,
) : MutableObjectAdapter<Any>(presenter) {
	private var job: Job? = null

	fun Retrieve() {
		job?.cancel()
		job = scope.launch {
			val items = try {
				withContext(Dispatchers.IO) { loader() }
			} catch (exception: CancellationException) {
				throw exception
			} catch (exception: Exception) {
				Timber.w(exception, "Unable to load row items")
				return@launch
			}
			replaceAll(items.map(::BaseItemDtoBaseRowItem))
		}
	}

	fun ReRetrieveIfNeeded() {
		if (followsUserState) Retrieve()
	}
}
