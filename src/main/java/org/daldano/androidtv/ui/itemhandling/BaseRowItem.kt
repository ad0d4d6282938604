package org.daldano.androidtv.ui.itemhandling

/**
 * An item shown as a card in a row; cardTitle is the text under its image.
 */
abstract class BaseRowItem {
	abstract val cardTitle: String?
}
