/*
 * A row of a TextClock and a one-line name label, with the shared UserRepository injected through
 * Koin. While the view is attached to a window, a main-thread coroutine collects currentUser into
 * the label, which is empty when nobody is signed in. Detaching cancels that coroutine.
 */
package org.daldano.androidtv.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.daldano.androidtv.auth.repository.UserRepository
import org.daldano.androidtv.util.dp
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** The current time and the signed-in user's name, side by side. */
class ClockUserView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {
	private val userRepository: UserRepository by inject()
	private var scope: CoroutineScope? = null

	private val clock = TextClock(context).apply {
		// TextClock uses the 12- or 24-hour pattern according to the device setting, for example
		// 9:05 PM or 21:05.
		format12Hour = "h:mm a"
		format24Hour = "HH:mm"
		setTextColor(0xFFFFFFFF.toInt())
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
	}

	private val userName = TextView(context).apply {
		// Alpha 0xB3 is 179 of 255, about 70% opacity, so the name is dimmer than the clock.
		setTextColor(0xB3FFFFFF.toInt())
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
		maxLines = 1
	}

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER_VERTICAL
		addView(clock)
		addView(userName, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
			marginStart = 12.dp(context)
		})
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// A new scope is made on each attach; a StateFlow hands over its current value at once, so
		// the name shows right away.
		scope = MainScope().apply {
			launch {
				userRepository.currentUser.collect { user -> userName.text = user?.name.orEmpty() }
			}
		}
	}

	override fun onDetachedFromWindow() {
		scope?.cancel()
		scope = null
		super.onDetachedFromWindow()
	}
}
