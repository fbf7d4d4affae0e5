/*
 * Turns a per-note key function into an index-based one by reading items[index] first.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

private class NoteListKeyAt(
    private val key: (StoredNote) -> Any,
    private val items: List<StoredNote>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
