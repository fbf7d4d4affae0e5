/*
 * Passes the note's text to onDraft, or noteTitle(note) when that text is blank or empty.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

internal class NoteListDraftTitle(
    private val onDraft: (String) -> Unit,
    private val note: StoredNote,
) : () -> Unit {
    override fun invoke() {
        onDraft(note.text.ifBlank { noteTitle(note) })
    }
}
