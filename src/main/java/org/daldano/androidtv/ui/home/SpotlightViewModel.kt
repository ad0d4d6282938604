package org.daldano.androidtv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.daldano.androidtv.data.repository.ItemRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.extensions.itemsApi
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType
import timber.log.Timber

/**
 * Resolves a fixed list of spotlight titles by name against the library, picking for each name
 * the closest match that has not been chosen yet.
 */
class SpotlightViewModel(
	private val api: ApiClient,
) : ViewModel() {

	private val _items = MutableStateFlow<List<BaseItemDto>>(emptyList())
	val items: StateFlow<List<BaseItemDto>> = _items.asStateFlow()

	/** Lowercase, without the "Tyler Perry's " prefix — used for robust contains/equals checks. */
	private fun normalize(name: String?): String =
		(name ?: "")
			.lowercase()
			.removePrefix("tyler perry's ")
			.trim()

	/**
	 * Lower is better. For query "Sistas": "Sistas" scores 0, "Sistas Reunion" 1, "Divorced
	 * Sistas" 2, and anything without "sistas" 3.
	 */
	private fun score(candidateName: String?, query: String): Int {
		val n = normalize(candidateName)
		val q = normalize(query)
		return when {
			n == q -> 0                    // exact
			n.startsWith(q) -> 1           // prefix
			n.contains(q) -> 2             // substring
			else -> 3                      // no relation
		}
	}

	fun load() {
		viewModelScope.launch(Dispatchers.IO) {
			val usedIds = LinkedHashSet<UUID>()
			val chosen = ArrayList<BaseItemDto>()
			// Titles resolve one after another in list order, so an earlier title claims a shared
			// match before a later one can.
			for (title in SPOTLIGHT_TITLES) {
				val item = resolveTitle(title, usedIds) ?: continue
				// An item that an earlier title already claimed is not added again.
				if (!usedIds.add(item.id)) continue
				chosen += item
			}
			// Published once, after all titles are resolved. Titles that fail or find nothing are
			// skipped, so the list can be shorter than the titles, or empty.
			_items.value = chosen
		}
	}

	private suspend fun resolveTitle(title: String, used: Set<UUID>): BaseItemDto? {
		return try {
			// Only the first ten server results are scored.
			val response by api.itemsApi.getItems(
				searchTerm = title,
				includeItemTypes = setOf(BaseItemKind.MOVIE, BaseItemKind.SERIES),
				recursive = true,
				fields = ItemRepository.browseFields,
				enableImageTypes = setOf(ImageType.BACKDROP, ImageType.PRIMARY, ImageType.LOGO),
				imageTypeLimit = 1,
				limit = 10,
			)
			val results = response.items
			// Prefer items not chosen yet; within that, prefer the closest title match.
			val unused = results.filter { it.id !in used }
			// On equal scores minByOrNull keeps the earlier element, so server order breaks ties.
			// If every result is already chosen, the best of all results is returned; load skips it.
			unused.minByOrNull { score(it.name, title) }
				?: results.minByOrNull { score(it.name, title) }
		} catch (e: ApiClientException) {
			Timber.w(e, "Failed to resolve spotlight title '%s'", title)
			null
		}
	}

	companion object {
		private val SPOTLIGHT_TITLES = listOf(
			"Love Island",
			"Zatima",
			"Sistas",
			"Divorced Sistas",
			"All the Queen's Men",
			"The Oval",
			"Beauty in Black",
			"Equalizer",
		)
	}
}
