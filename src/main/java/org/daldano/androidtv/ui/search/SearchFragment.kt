/*
 * Builds a TV search screen in Compose inside a Fragment. Typing in the text field or pressing the
 * on-screen letter keys feeds a query into SearchViewModel, and each list of results from its flow
 * is handed to a delegate whose adapter and listeners back an embedded leanback rows fragment. On
 * start, a query passed in the arguments runs at once and focus goes to the results; otherwise
 * recommendations load and focus goes to the input. Separately, onKey toggles the selected item's
 * My List state through a repository. It remembers each successful toggle in a local map, so later
 * presses flip from the new value rather than the item's stored userData.
 */
package org.daldano.androidtv.ui.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.compose.AndroidFragment
import androidx.fragment.compose.content
import androidx.leanback.app.RowsSupportFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.daldano.androidtv.data.repository.ItemMutationRepository
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.ui.search.composable.SearchTextInput
import org.koin.android.ext.android.inject
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import java.util.UUID

class SearchFragment : Fragment(), View.OnKeyListener {
	companion object {
		const val EXTRA_QUERY = "query"
	}

	/**
	 * Reassigned on each composition of content so that onKey can reach the selected item; it
	 * stays null until the view has composed, and onKey then returns false.
	 */
	private var activeDelegate: SearchFragmentDelegate? = null

	private val itemMutationRepository by inject<ItemMutationRepository>()
	/**
	 * Maps an item id to the last favorite value that was set successfully. It takes precedence
	 * over the item's userData and is held only by this fragment instance.
	 */
	private val myListOverrides = mutableMapOf<UUID, Boolean>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): ComposeView = content {
		val viewModel = koinViewModel<SearchViewModel>()
		val searchFragmentDelegate = koinInject<SearchFragmentDelegate> {
			parametersOf(requireContext())
		}
		activeDelegate = searchFragmentDelegate

		// TextFieldValue.Saver lets the typed query survive recreation of the fragment's state.
		var query by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
		val textInputFocusRequester = remember { FocusRequester() }
		val resultFocusRequester = remember { FocusRequester() }

		// Keyed on Unit, so it runs once while this composition stays active. collect suspends for
		// as long as the flow is active, which is why the query and focus steps must come before
		// it.
		LaunchedEffect(Unit) {
			val initialQuery = arguments?.getString(EXTRA_QUERY)
			// A blank argument such as "  " is handled like no argument: recommendations load
			// instead of a search.
			if (!initialQuery.isNullOrBlank()) {
				query = query.copy(text = initialQuery)
				viewModel.searchImmediately(initialQuery)
				resultFocusRequester.requestFocus()
			} else {
				viewModel.loadRecommendations()
				textInputFocusRequester.requestFocus()
			}

			viewModel.searchResultsFlow.collect { results ->
				searchFragmentDelegate.showResults(results)
			}
		}

		Column(
			modifier = Modifier
				.fillMaxSize()
				.background(Color(0xFF20252E))
				.padding(start = 42.dp, top = 28.dp, end = 38.dp, bottom = 24.dp),
			verticalArrangement = Arrangement.spacedBy(14.dp),
		) {
			Text(
				text = "‹  Search",
				color = Color.White,
				fontSize = 15.sp,
				fontWeight = FontWeight.SemiBold
			)
			Text(
				text = "Movies, Shows, Cast, and More",
				color = Color.White,
				fontSize = 30.sp,
				fontWeight = FontWeight.Bold
			)
			Box(
				modifier = Modifier
					.fillMaxWidth()
					.height(1.dp)
					.background(Color.White.copy(alpha = 0.18f))
			)
			// focusRestorer sends focus back to the child that last held it when focus re-enters
			// this row.
			Row(
				modifier = Modifier
					.fillMaxSize()
					.focusRestorer()
					.focusGroup(),
				verticalAlignment = Alignment.Top,
				horizontalArrangement = Arrangement.spacedBy(28.dp),
			) {
				// The left column is 270dp wide and holds the input and then the letter keys,
				// which chunked(7) splits into rows of 7, 7, 7 and 5.
				Column(
					modifier = Modifier.width(270.dp),
					verticalArrangement = Arrangement.spacedBy(16.dp),
				) {
					SearchTextInput(
						value = query.text,
						onValueChange = {
							query = query.copy(text = it)
							viewModel.searchDebounced(query.text)
						},
						onSearchClick = {
							viewModel.searchImmediately(query.text)
							resultFocusRequester.requestFocus()
						},
						modifier = Modifier
							.fillMaxWidth()
							.focusRequester(textInputFocusRequester),
					)
					"abcdefghijklmnopqrstuvwxyz".chunked(7).forEach { keys ->
						Row(
							horizontalArrangement = Arrangement.spacedBy(7.dp),
							verticalAlignment = Alignment.Top,
						) {
							keys.forEach { key ->
								SearchKey(key.toString()) {
									// query is a state delegate, so on the next line query.text
									// already includes the appended letter.
									query = query.copy(text = query.text + key)
									viewModel.searchDebounced(query.text)
								}
							}
						}
					}
					Text(
						text = "SPACE     ⌫     CLEAR",
						color = Color.White.copy(alpha = 0.72f),
						fontSize = 12.sp,
					)
				}

				// Captured in onUpdate so that the onExit check can read the grid's current
				// selectedPosition.
				var rowsFragment by remember { mutableStateOf<RowsSupportFragment?>(null) }
				AndroidFragment<RowsSupportFragment>(
					modifier = Modifier
						.weight(1f)
						.fillMaxSize()
						.focusGroup()
						.focusRequester(resultFocusRequester)
						.focusProperties {
							// A selectedPosition of -1 (nothing selected) counts as the first row
							// because of the <= 0 test. Any direction other than Up, including
							// Left toward the keyboard column, is cancelled.
							onExit = {
								// Results may only be left upwards, and only from the first row
								val isFirstRowSelected = rowsFragment?.selectedPosition?.let { it <= 0 } ?: false
								if (requestedFocusDirection == FocusDirection.Up && isFirstRowSelected) {
									// Before focus leaves, the selection is reset to row 0 and the
									// grid drops its own focus.
									rowsFragment?.selectedPosition = 0
									rowsFragment?.verticalGridView?.clearFocus()
								} else {
									cancelFocusChange()
								}
							}
						},
					onUpdate = { rows ->
						rowsFragment = rows
						rows.adapter = searchFragmentDelegate.rowsAdapter
						rows.onItemViewClickedListener = searchFragmentDelegate.onItemViewClickedListener
						rows.onItemViewSelectedListener = searchFragmentDelegate.onItemViewSelectedListener
					},
				)
			}
		}
	}

	/**
	 * Returns true only when the key starts a My List toggle; every other key returns false and is
	 * not consumed.
	 */
	override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
		val longPressSelect = keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&
			event != null &&
			event.action == KeyEvent.ACTION_DOWN &&
			// Only the first repeat of a held key counts, so holding it on toggles once.
			(event.isLongPress || event.repeatCount == 1)
		// MENU and INFO act on key up, so a single press toggles only once.
		val optionsPressed = event != null &&
			event.action == KeyEvent.ACTION_UP &&
			(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_INFO)
		if (!longPressSelect && !optionsPressed) return false

		// If there is no delegate, no selection, or no baseItem, the key is not handled.
		val item = activeDelegate?.selectedItem?.baseItem ?: return false
		// For example, with a stored favorite of true and no override, nextValue is false; once
		// that succeeds the override is false, so the next press sets true.
		val isInMyList = myListOverrides[item.id] ?: item.userData?.isFavorite ?: false
		val nextValue = !isInMyList
		// The request is tied to the view's lifecycle. The override is written only on success, so
		// a failed call leaves the state as it was.
		viewLifecycleOwner.lifecycleScope.launch {
			runCatching { itemMutationRepository.setFavorite(item.id, nextValue) }
				.onSuccess {
					myListOverrides[item.id] = nextValue
					Toast.makeText(
						requireContext(),
						if (nextValue) "Added to My List" else "Removed from My List",
						Toast.LENGTH_SHORT,
					).show()
				}
				.onFailure { Toast.makeText(requireContext(), "Could not update My List", Toast.LENGTH_SHORT).show() }
		}
		// The key is consumed at once, before the repository call has finished.
		return true
	}

}
