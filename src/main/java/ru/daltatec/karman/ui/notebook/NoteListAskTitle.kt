/*
 * Sends the note's text to onAsk, falling back to noteTitle(note) when the text is blank.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

internal class NoteListAskTitle(
    private val onAsk: (String) -> Unit,
    private val note: StoredNote,
) : () -> Unit {
    override fun invoke() {
        onAsk(note.text.ifBlank { noteTitle(note) })
    }
}
