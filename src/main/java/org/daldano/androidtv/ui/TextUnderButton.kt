package org.daldano.androidtv.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import org.daldano.androidtv.R
import org.daldano.androidtv.databinding.TextUnderButtonBinding
import org.daldano.androidtv.util.dp

/** A focusable button with an icon above its label; activated shows it as the selected one. */
class TextUnderButton private constructor(context: Context) : FrameLayout(context) {
	private val binding = TextUnderButtonBinding.inflate(LayoutInflater.from(context), this, true)

	init {
		// The button takes focus itself, not the layout's focusable root.
		descendantFocusability = FOCUS_BLOCK_DESCENDANTS
		isFocusable = true
		isClickable = true
		setBackgroundResource(R.drawable.text_under_button_background)
		setPadding(16.dp(context), 8.dp(context), 16.dp(context), 8.dp(context))
		binding.label.setTextColor(0xFFFFFFFF.toInt())
	}

	fun hideIcon() {
		binding.imageButton.visibility = View.GONE
	}

	companion object {
		/** maxWidth (pixels) and maxLines of the label: 0 means no limit. */
		fun create(
			context: Context,
			@DrawableRes icon: Int,
			maxWidth: Int,
			maxLines: Int,
			label: String,
			onClickListener: View.OnClickListener,
		) = TextUnderButton(context).apply {
			binding.imageButton.setImageResource(icon)
			binding.label.text = label
			if (maxWidth > 0) binding.label.maxWidth = maxWidth
			if (maxLines > 0) {
				binding.label.maxLines = maxLines
				binding.label.ellipsize = TextUtils.TruncateAt.END
			}
			setOnClickListener(onClickListener)
		}
	}
}
