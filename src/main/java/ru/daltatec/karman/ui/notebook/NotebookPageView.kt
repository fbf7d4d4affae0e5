/*
 * The notebook: notes sorted by the chosen key, buttons that create text and list notes, note
 * cards with their actions, and an editor for the opened note (text or checklist, colour).
 */
package ru.daltatec.karman.ui.notebook

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.UUID
import ru.daltatec.karman.data.AppData
import ru.daltatec.karman.data.NoteItem
import ru.daltatec.karman.data.NoteType
import ru.daltatec.karman.data.NotesSort
import ru.daltatec.karman.data.StoredNote
import ru.daltatec.karman.ui.chat.block.copyToClipboard

/** Note colours by key; 0 is no colour. */
private val COLORS = linkedMapOf("red" to 0xFFE57373.toInt(), "yellow" to 0xFFFFD54F.toInt(), "green" to 0xFF81C784.toInt(), "blue" to 0xFF64B5F6.toInt())

/**
 * Each sort key is paired with its button label, and the list order is the button order.
 */
private val SORTS = listOf(NotesSort.UPDATED to "Изменены", NotesSort.CREATED to "Созданы", NotesSort.TITLE to "Название", NotesSort.TYPE to "Тип")

/** The note's title, or its first line, or a word for its type. */
internal fun noteTitle(note: StoredNote): String = note.title.ifBlank {
    // Fallbacks go in order: the first non-blank line of text, cut to 60 characters; then the
    // first list item's text; then a word for image notes or for untitled ones. For example, text
    // "\n  \nПривет" gives "Привет".
    note.text.lineSequence().firstOrNull { it.isNotBlank() }?.take(60)
        ?: note.items.firstOrNull()?.text ?: if (note.type == NoteType.IMAGE) "Картинка" else "Без названия"
}

/** Copies the note, as NoteListCopy does, from a card's long press. */
internal fun copyNote(note: StoredNote, context: Context) = NoteListCopy(context, note).invoke()

/**
 * A tap anywhere on the card opens the note. A colour of 0 draws no dot.
 */
@Composable
internal fun NoteCard(
    note: StoredNote,
    onOpen: () -> Unit,
    onAsk: () -> Unit,
    onDraft: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
    onSetColor: (String?) -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onOpen)) {
        Column(Modifier.padding(12.dp)) {
            Row {
                if (note.color != 0) Box(Modifier.size(12.dp).clip(CircleShape).background(Color(note.color)))
                Text(" " + noteTitle(note), style = MaterialTheme.typography.titleSmall)
            }
            // List notes show their items one per line through NoteListItemLabel, and other notes
            // show their text. A blank body is not shown, and a long one is cut to four lines.
            val body = if (note.type == NoteType.LIST) note.items.joinToString("\n", transform = NoteListItemLabel) else note.text
            if (body.isNotBlank()) Text(body, maxLines = 4, style = MaterialTheme.typography.bodySmall)
            // Keyed by imagePath, so decoding runs once per path. A null path or a failed decode
            // shows no image.
            val bmp = remember(note.imagePath) { note.imagePath?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
            if (bmp != null) Image(bmp, noteTitle(note), Modifier.fillMaxWidth().heightIn(max = 160.dp))
            Row {
                TextButton(onClick = onAsk) { Text("Спросить") }
                TextButton(onClick = onDraft) { Text("В чат") }
                TextButton(onClick = onCopy) { Text("Копировать") }
                TextButton(onClick = onDelete) { Text("Удалить") }
            }
            // Swatches send their colour key. "без цвета" sends null, which NotebookPage turns
            // into 0.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                COLORS.forEach { (key, argb) ->
                    Box(Modifier.size(20.dp).clip(CircleShape).background(Color(argb)).clickable { onSetColor(key) })
                }
                Text("без цвета", Modifier.clickable { onSetColor(null) }, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * openId decides which note the editor shows. Each create button sets it to the id that the
 * callback returns, so a new note opens at once.
 */
@Composable
fun NotebookPage(
    data: AppData,
    onCreateNote: (String) -> String,
    onCreateNoteImage: (Uri) -> String,
    onUpdateNote: (StoredNote) -> Unit,
    onDeleteNote: (String) -> Unit,
    onSetNoteColor: (String, Int) -> Unit,
    onSetNotesSort: (String) -> Unit,
    onAskFromNotebook: (String) -> Unit,
    onDraftFromNotebook: (String) -> Unit,
) {
    val context = LocalContext.current
    var openId by remember { mutableStateOf<String?>(null) }
    // A cancelled pick gives a null uri, and then nothing is created.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) openId = onCreateNoteImage(uri) }
    // Sorted anew on each composition. TITLE compares lowercased display titles, so untitled notes
    // sort by their fallback title. CREATED and UPDATED put the newest first, and any other value
    // falls back to UPDATED. The sorts are stable, so ties keep the order of data.notes.
    val notes = when (data.notesSort) {
        NotesSort.TITLE -> data.notes.sortedBy { noteTitle(it).lowercase() }
        NotesSort.TYPE -> data.notes.sortedBy { it.type }
        NotesSort.CREATED -> data.notes.sortedByDescending { it.createdAt }
        else -> data.notes.sortedByDescending { it.updatedAt }
    }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row {
            TextButton(onClick = { openId = onCreateNote(NoteType.TEXT) }) { Text("+ Текст") }
            TextButton(onClick = { openId = onCreateNote(NoteType.LIST) }) { Text("+ Список") }
            TextButton(onClick = { pickImage.launch("image/*") }) { Text("+ Картинка") }
        }
        Row {
            // The active sort gets a ✓ before its label.
            SORTS.forEach { (key, label) ->
                TextButton(onClick = { onSetNotesSort(key) }) { Text(if (key == data.notesSort) "✓$label" else label) }
            }
        }
        if (notes.isEmpty()) Text("Заметок пока нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
        LazyColumn(Modifier.fillMaxSize()) {
            // A colour key becomes its ARGB value through COLORS. A null or unknown key becomes 0.
            noteListItems(
                notes,
                onOpen = { openId = it.id },
                onAsk = { NoteListAskTitle(onAskFromNotebook, it).invoke() },
                onDraft = { NoteListDraftTitle(onDraftFromNotebook, it).invoke() },
                context = context,
                onDeleteNote = { onDeleteNote(it.id) },
                onSetColor = { note, key -> onSetNoteColor(note.id, key?.let { COLORS[it] } ?: 0) },
            )
        }
    }
    // The note is looked up again from data on each composition, so the editor gets its current
    // state. If the note is gone, the editor is not shown.
    val open = data.notes.firstOrNull { it.id == openId }
    if (open != null) NoteEditor(open, onSave = { onUpdateNote(it); openId = null }, onDismiss = { openId = null })
}

/**
 * The fields are remembered per note.id. Opening another note resets them, while updates to the
 * same note do not overwrite edits in progress. Saving trims the title and text and keeps the
 * edited items. Dismissing drops every edit.
 */
@Composable
private fun NoteEditor(note: StoredNote, onSave: (StoredNote) -> Unit, onDismiss: () -> Unit) {
    var title by remember(note.id) { mutableStateOf(note.title) }
    var text by remember(note.id) { mutableStateOf(note.text) }
    var items by remember(note.id) { mutableStateOf(note.items) }
    var newItem by remember(note.id) { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Заметка") },
        text = {
            Column {
                OutlinedTextField(title, { title = it }, label = { Text("Заголовок") }, singleLine = true)
                if (note.type == NoteType.LIST) {
                    LazyColumn(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        // Row content reads the current items and writes changes back through the
                        // setter.
                        val row = NoteItemRowContent(items, { items = it }, items)
                        items(items.size) { i -> row(this, i) }
                    }
                    Row {
                        OutlinedTextField(newItem, { newItem = it }, Modifier.weight(1f), label = { Text("Пункт") }, singleLine = true)
                        // A blank entry is ignored. Otherwise the item gets a random UUID as its
                        // id and the trimmed text, and the field is cleared.
                        TextButton(onClick = {
                            if (newItem.isNotBlank()) { items = items + NoteItem(UUID.randomUUID().toString(), newItem.trim()); newItem = "" }
                        }) { Text("+") }
                    }
                } else {
                    OutlinedTextField(text, { text = it }, label = { Text("Текст") }, minLines = 4)
                }
            }
        },
        confirmButton = { TextButton(onClick = { onSave(note.copy(title = title.trim(), text = text.trim(), items = items)) }) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
