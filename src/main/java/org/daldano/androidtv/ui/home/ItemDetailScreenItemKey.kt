/*
 * Maps an index to the key of the item there.
 */
package org.daldano.androidtv.ui.home

class ItemDetailScreenItemKey(
	private val key: (Any?) -> Any,
	private val items: List<Any?>
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
