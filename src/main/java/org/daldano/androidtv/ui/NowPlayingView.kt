/*
 * A one-line text view that mirrors PlaybackHelper.nowPlaying while attached to a window: an item
 * shows its name and makes the view visible, and null hides it. The view starts hidden. Detaching
 * cancels the collecting scope, so a re-attach starts a new one.
 */
package org.daldano.androidtv.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.daldano.androidtv.util.PlaybackHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** The name of what is playing now; gone while nothing plays. */
class NowPlayingView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr), KoinComponent {
	private val playbackHelper: PlaybackHelper by inject()
	private var scope: CoroutineScope? = null

	init {
		visibility = GONE
		maxLines = 1
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		scope = MainScope().apply {
			launch {
				playbackHelper.nowPlaying.collect { item ->
					text = item?.name.orEmpty()
					// GONE rather than INVISIBLE, so the hidden view takes no room in its layout.
					visibility = if (item == null) GONE else VISIBLE
				}
			}
		}
	}

	override fun onDetachedFromWindow() {
		scope?.cancel()
		scope = null
		super.onDetachedFromWindow()
	}
}
