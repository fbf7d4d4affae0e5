/*
 * Draws one row of a lazy list of note items: a checkbox, the item's text and a remove button. The
 * row reads its item from items by index. Both callbacks edit noteItems by id and report the
 * result through onChange, so they only take effect when noteItems holds an entry with the row
 * item's id.
 */
package ru.daltatec.karman.ui.notebook

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.daltatec.karman.data.NoteItem

internal class NoteItemRowContent(
    private val items: List<NoteItem>,
    private val onChange: (List<NoteItem>) -> Unit,
    private val noteItems: List<NoteItem>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keying remember on onChange, noteItems and item keeps the same callback across
            // recompositions until one of them changes.
            val onDoneToggle =
                remember(onChange, noteItems, item) { NoteItemDoneToggle(onChange, noteItems, item) }
            Checkbox(
                checked = item.done,
                onCheckedChange = onDoneToggle,
            )
            Text(
                text = item.text.ifBlank { "…" },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            val onRemoveItem =
                remember(onChange, noteItems, item) { NoteItemRemove(onChange, noteItems, item) }
            TextButton(onClick = onRemoveItem) { Text("×") }
        }
    }
}
