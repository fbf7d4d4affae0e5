/*
 * Removes an item from a note's list by id and hands the shorter list to onChange, dropping every
 * entry that shares that id.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.NoteItem

internal class NoteItemRemove(
    private val onChange: (List<NoteItem>) -> Unit,
    private val noteItems: List<NoteItem>,
    private val item: NoteItem,
) : () -> Unit {
    override fun invoke() {
        onChange(noteItems.filter { it.id != item.id })
    }
}
