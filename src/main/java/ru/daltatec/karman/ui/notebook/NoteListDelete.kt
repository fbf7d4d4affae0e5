/*
 * Click handler that deletes a note by passing only its id to onDeleteNote.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

private class NoteListDelete(
    private val onDeleteNote: (String) -> Unit,
    private val note: StoredNote,
) : () -> Unit {
    override fun invoke() = onDeleteNote.invoke(note.id)
}
