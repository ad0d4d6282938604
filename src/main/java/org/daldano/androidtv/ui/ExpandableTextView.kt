package org.daldano.androidtv.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view that shows a few lines and toggles to the full text on click. */
class ExpandableTextView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
	// The layout's maxLines when it sets one, else three.
	private val collapsedMaxLines = maxLines.takeIf { it in 1 until Int.MAX_VALUE } ?: 3
	private var expanded = false

	init {
		maxLines = collapsedMaxLines
		ellipsize = TextUtils.TruncateAt.END
		setOnClickListener {
			expanded = !expanded
			maxLines = if (expanded) Int.MAX_VALUE else collapsedMaxLines
		}
	}
}
