/*
 * Key function for stored notes that returns null for any note.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.StoredNote

private object NoteListNullKey : (StoredNote) -> Nothing? {
    override fun invoke(note: StoredNote) = null
}
