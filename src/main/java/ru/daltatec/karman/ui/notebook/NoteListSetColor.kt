/*
 * Binds a note's id to a colour callback, so a picker only has to supply the chosen option.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

private class NoteListSetColor(
    private val onSetColor: (String, Int) -> Unit,
    private val note: StoredNote,
) : (Int) -> Unit {
    override fun invoke(option: Int) {
        onSetColor(note.id, option)
    }
}
