/*
 * Sets up a full-screen frame with a backdrop image under a fragment container, opens the home
 * rows, and, while the activity is at least started, loads every emitted backdrop URL and commits
 * every navigated destination into the container. Key events go first to the container's fragment
 * when it implements View.OnKeyListener. consumedKeyCode links a consumed key down to its key up.
 */
package org.daldano.androidtv.ui.browsing

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import org.daldano.androidtv.R
import org.daldano.androidtv.data.service.BackgroundService
import org.daldano.androidtv.ui.AsyncImageView
import org.daldano.androidtv.ui.home.HomeRowsFragment
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.koin.android.ext.android.inject

/**
 * Hosts the screens over the backdrop and applies the navigated destinations.
 */
class MainActivity : FragmentActivity() {
	private val navigationRepository by inject<NavigationRepository>()
	private val backgroundService by inject<BackgroundService>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val background = AsyncImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
		setContentView(FrameLayout(this).apply {
			// Added first, so the fragment container added after it draws on top.
			addView(background, MATCH_PARENT, MATCH_PARENT)
			addView(FragmentContainerView(context).apply { id = R.id.main_container }, MATCH_PARENT, MATCH_PARENT)
		})
		// Skipped after recreation, when the fragment manager restores the shown fragment itself.
		if (savedInstanceState == null) supportFragmentManager.commit { replace(R.id.main_container, HomeRowsFragment()) }

		lifecycleScope.launch {
			// Both collections are cancelled below STARTED and restarted on each start.
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				// Runs as a child coroutine, because the destination collect below suspends while
				// it collects.
				launch { backgroundService.backdropUrl.collect { background.load(it) } }
				navigationRepository.destinations.collect { destination ->
					supportFragmentManager.commit {
						replace(R.id.main_container, destination.fragment.java, destination.arguments)
						addToBackStack(null)
					}
				}
			}
		}
	}

	/**
	 * Key code of a consumed key down whose key up is still pending; null otherwise.
	 */
	private var consumedKeyCode: Int? = null

	// A screen that is a key listener (search) sees the keys first. The key up that ends a press it
	// consumed (a long press of select) is swallowed too, so the focused card isn't clicked.
	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		val listener = supportFragmentManager.findFragmentById(R.id.main_container) as? View.OnKeyListener
		if (listener?.onKey(currentFocus, event.keyCode, event) == true) {
			if (event.action == KeyEvent.ACTION_DOWN) consumedKeyCode = event.keyCode
			return true
		}
		if (event.action == KeyEvent.ACTION_UP && consumedKeyCode == event.keyCode) {
			consumedKeyCode = null
			return true
		}
		return super.dispatchKeyEvent(event)
	}
}
