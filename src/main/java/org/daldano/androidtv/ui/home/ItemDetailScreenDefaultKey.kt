/*
 * Key function returning null for every item, ignoring its argument.
 */
package org.daldano.androidtv.ui.home

object ItemDetailScreenDefaultKey : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
