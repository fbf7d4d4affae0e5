/*
 * Builds plain text from a note and copies it to the clipboard.
 */
package ru.daltatec.karman.ui.notebook

import android.content.Context
import ru.daltatec.karman.data.NoteType
import ru.daltatec.karman.data.StoredNote
import ru.daltatec.karman.ui.chat.block.copyToClipboard

internal class NoteListCopy(
    private val context: Context,
    private val note: StoredNote,
) : () -> Unit {
    override fun invoke() {
        val body =
            if (note.type == NoteType.LIST) {
                note.items.joinToString("\n", transform = NoteListItemLabel)
            } else {
                note.text.ifBlank { noteTitle(note) }
            }
        copyToClipboard(context, body, "Заметка")
    }
}
