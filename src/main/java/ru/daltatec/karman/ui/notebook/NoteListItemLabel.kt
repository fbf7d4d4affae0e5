/*
 * Renders a list item as a ticked or empty box, a space and its text.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.NoteItem

internal object NoteListItemLabel : (NoteItem) -> CharSequence {
    override fun invoke(it: NoteItem): CharSequence = (if (it.done) "☑ " else "☐ ") + it.text
}
