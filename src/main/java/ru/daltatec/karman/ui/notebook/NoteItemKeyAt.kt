/*
 * Adapts a per-item key function to an index-based one by looking up items[index] first.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.NoteItem

private class NoteItemKeyAt(
    private val key: (NoteItem) -> Any,
    private val items: List<NoteItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
