package org.daldano.androidtv.constant

/** The image shape a card shows. */
enum class ImageType {
	POSTER,
	THUMB,
	BANNER,
	SQUARE,
}
