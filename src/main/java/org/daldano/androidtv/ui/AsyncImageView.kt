package org.daldano.androidtv.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import coil3.imageLoader
import coil3.request.Disposable
import coil3.request.ImageRequest
import coil3.request.target

/** An image view that loads its image from a URL with Coil. */
class AsyncImageView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
	private var request: Disposable? = null

	/** Loads the image at url; null clears the view. A new call cancels the previous load. */
	fun load(url: String?) {
		request?.dispose()
		request = null
		if (url == null) {
			setImageDrawable(null)
			return
		}
		request = context.imageLoader.enqueue(
			ImageRequest.Builder(context)
				.data(url)
				.target(this)
				.build()
		)
	}
}
