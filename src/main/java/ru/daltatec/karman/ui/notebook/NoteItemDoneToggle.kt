/*
 * Turns a checkbox change for one note item into a new item list handed to onChange.
 */
package ru.daltatec.karman.ui.notebook

import ru.daltatec.karman.data.NoteItem

internal class NoteItemDoneToggle(
    private val onChange: (List<NoteItem>) -> Unit,
    private val noteItems: List<NoteItem>,
    private val item: NoteItem,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Items are matched by id, so every entry sharing item's id gets the new flag and the
        // others stay as they are.
        val updated =
            noteItems.map { current ->
                if (current.id == item.id) {
                    current.copy(done = checked)
                } else {
                    current
                }
            }
        onChange(updated)
    }
}
