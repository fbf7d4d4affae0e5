/*
 * Index-based content-type lookup over notes; the index must lie within items or the lookup
 * throws.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

private class NoteListContentTypeAt(
    private val contentType: (StoredNote) -> Any?,
    private val items: List<StoredNote>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
