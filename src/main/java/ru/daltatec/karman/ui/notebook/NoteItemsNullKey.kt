/*
 * Key function for note items that yields null for every item.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.NoteItem

private object NoteItemsNullKey : (NoteItem) -> Nothing? {
    override fun invoke(item: NoteItem) = null
}
