/*
 * Adapts a per-item content-type function to an index-based lookup; an index outside items throws.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.NoteItem

private class NoteItemContentTypeAt(
    private val contentType: (NoteItem) -> Any?,
    private val items: List<NoteItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
