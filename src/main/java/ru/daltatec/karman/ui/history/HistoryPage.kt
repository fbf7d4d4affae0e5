/*
 * Chat history: projects with their chats nested under them, then the chats outside any project.
 * Renaming and moving a chat, and creating and renaming a project, go through dialogs.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.daltatec.karman.data.AppData
import ru.daltatec.karman.data.StoredChat
import ru.daltatec.karman.data.StoredProject

/**
 * A tap anywhere on the row selects the chat. The three buttons are separate targets, each calling
 * only its own callback.
 */
@Composable
internal fun ChatRow(
    chat: StoredChat,
    onSelect: () -> Unit,
    onRename: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(start = 8.dp)) {
        // The weight gives the title all the width the buttons leave. maxLines cuts long titles to
        // one line.
        Text(chat.title, Modifier.weight(1f).padding(vertical = 12.dp), maxLines = 1)
        TextButton(onClick = onRename) { Text("✎") }
        TextButton(onClick = onMove) { Text("⇄") }
        TextButton(onClick = onDelete) { Text("✕") }
    }
}

/**
 * Holds which dialog is open in local state. Every change goes out through the callbacks. The
 * dialogs are drawn after the list, outside the LazyColumn.
 */
@Composable
fun HistoryPage(
    data: AppData,
    onNewChat: (String?) -> Unit,
    onNewProject: (String) -> Unit,
    onDeleteProject: (String) -> Unit,
    onRenameProject: (String, String) -> Unit,
    onSelectChat: (String) -> Unit,
    onDeleteChat: (String) -> Unit,
    onRenameChat: (String, String) -> Unit,
    onMoveChat: (String, String?) -> Unit,
) {
    // These two are State objects rather than delegated vars, because they are handed to
    // ChatItemContent, which sets them. A non-null value opens the matching dialog.
    val renameTarget = remember { mutableStateOf<StoredChat?>(null) }
    val moveTarget = remember { mutableStateOf<StoredChat?>(null) }
    var newProject by remember { mutableStateOf(false) }
    var renameProject by remember { mutableStateOf<StoredProject?>(null) }
    // Loose chats are those whose projectId matches no project. This covers a null projectId and
    // also the id of a project no longer in the list, so such chats still show here.
    val loose = data.chats.filter { c -> data.projects.none { it.id == c.projectId } }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row {
            TextButton(onClick = { onNewChat(null) }) { Text("+ Новый чат") }
            TextButton(onClick = { newProject = true }) { Text("+ Проект") }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            for (p in data.projects) {
                // The "p" and "c" prefixes keep a project key from ever equalling a chat key,
                // since LazyColumn needs unique keys.
                item(key = "p" + p.id) {
                    Row {
                        Text("📁 " + p.name, Modifier.weight(1f).padding(vertical = 12.dp), style = MaterialTheme.typography.titleSmall)
                        TextButton(onClick = { onNewChat(p.id) }) { Text("+") }
                        TextButton(onClick = { renameProject = p }) { Text("✎") }
                        TextButton(onClick = { onDeleteProject(p.id) }) { Text("✕") }
                    }
                }
                // A project's chats keep the order they have in data.chats.
                val chats = data.chats.filter { it.projectId == p.id }
                val content = ChatItemContent(chats, onSelectChat, onDeleteChat, renameTarget, moveTarget)
                // Chats under a project are indented by 16dp. this@items passes the item scope on
                // to the shared content.
                items(chats.size, key = ItemKey({ "c" + (it as StoredChat).id }, chats), contentType = ItemContentType(DefaultContentType, chats)) { i -> Column(Modifier.padding(start = 16.dp)) { content(this@items, i) } }
            }
            val content = ChatItemContent(loose, onSelectChat, onDeleteChat, renameTarget, moveTarget)
            // Loose chats follow all projects and are not indented.
            items(loose.size, key = ItemKey({ "c" + (it as StoredChat).id }, loose), contentType = ItemContentType(DefaultContentType, loose)) { i -> content(this, i) }
        }
    }
    // Each dialog clears its own state both on save and on dismiss, so it closes either way.
    if (newProject) NameDialog("Новый проект", "", { onNewProject(it); newProject = false }) { newProject = false }
    renameProject?.let { p -> NameDialog("Переименовать проект", p.name, { onRenameProject(p.id, it); renameProject = null }) { renameProject = null } }
    renameTarget.value?.let { c -> NameDialog("Переименовать чат", c.title, { onRenameChat(c.id, it); renameTarget.value = null }) { renameTarget.value = null } }
    // "без проекта" sends a null projectId. Picking any entry both moves the chat and closes the
    // dialog, while the confirm button only closes it.
    moveTarget.value?.let { c ->
        AlertDialog(
            onDismissRequest = { moveTarget.value = null },
            title = { Text("Переместить в проект") },
            text = {
                Column {
                    Text("без проекта", Modifier.fillMaxWidth().clickable { onMoveChat(c.id, null); moveTarget.value = null }.padding(8.dp))
                    data.projects.forEach { p ->
                        Text(p.name, Modifier.fillMaxWidth().clickable { onMoveChat(c.id, p.id); moveTarget.value = null }.padding(8.dp))
                    }
                }
            },
            confirmButton = { TextButton(onClick = { moveTarget.value = null }) { Text("Отмена") } },
        )
    }
}

/** A dialog with one name field; a blank name is not accepted. */
@Composable
internal fun NameDialog(title: String, initial: String, onDone: (String) -> Unit, onDismiss: () -> Unit) {
    // The field starts from initial when the dialog enters composition. Later changes to initial
    // while it is shown are ignored.
    var name by remember { mutableStateOf(initial) }
    // Saving sends the trimmed name. A blank name disables the button, and the click handler
    // checks again.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(name, { name = it }, label = { Text("Название") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { if (name.isNotBlank()) onDone(name.trim()) }, enabled = name.isNotBlank()) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
