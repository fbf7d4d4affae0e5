/*
 * Binds one stored note to an open callback as a no-argument click handler.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

private class NoteListOpenNote(
    private val onOpen: (StoredNote) -> Unit,
    private val note: StoredNote,
) : () -> Unit {
    override fun invoke() = onOpen(note)
}
