/*
 * Backs a leanback ObjectAdapter with a private mutable list and sends a notification after each
 * edit: ranged for single inserts and removals, whole-list for replaceAll.
 */
package org.daldano.androidtv.ui.presentation

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector

/**
 * ObjectAdapter over a plain list that tells its observers about every change.
 */
open class MutableObjectAdapter<T : Any> : ObjectAdapter {
	private val items = mutableListOf<T>()

	constructor(presenterSelector: PresenterSelector) : super(presenterSelector)
	constructor(presenter: Presenter) : super(presenter)

	override fun size() = items.size

	override fun get(position: Int): T = items[position]

	fun add(item: T) {
		items.add(item)
		// After the add, lastIndex is the new item's position.
		notifyItemRangeInserted(items.lastIndex, 1)
	}

	fun add(index: Int, item: T) {
		items.add(index, item)
		notifyItemRangeInserted(index, 1)
	}

	fun remove(item: T): Boolean {
		val index = items.indexOf(item)
		if (index == -1) return false
		removeAt(index)
		return true
	}

	fun removeAt(index: Int) {
		items.removeAt(index)
		notifyItemRangeRemoved(index, 1)
	}

	fun clear() {
		val count = items.size
		items.clear()
		// An already empty list sends no removal.
		if (count > 0) notifyItemRangeRemoved(0, count)
	}

	fun replaceAll(newItems: Collection<T>) {
		items.clear()
		items.addAll(newItems)
		// A full change notice, since the old and new sizes may differ.
		notifyChanged()
	}
}
