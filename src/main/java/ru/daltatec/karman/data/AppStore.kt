/*
 * Holds the app's whole state (chats, projects, notes and settings) as one immutable AppData value
 * in a StateFlow, and saves it as JSON to a single file. Every change goes through update, which
 * applies a copy transform to the current value, publishes the result to collectors and then
 * writes it to disk. The file is read once, at construction. Deleting a chat or project also
 * clears the references that notes or chats hold to it, so no dangling ids remain.
 */
package ru.daltatec.karman.data

import java.io.File
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

class AppStore(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * The json property is declared above because property initializers run in order, and load
     * needs json already set during construction.
     */
    private val _data = MutableStateFlow(load())
    val data: StateFlow<AppData> = _data.asStateFlow()
    val current: AppData get() = _data.value

    /**
     * Synchronized makes each read, transform and publish step atomic with respect to other update
     * calls, so two concurrent edits cannot overwrite each other. The new value is visible to
     * collectors before the disk write. runCatching swallows any I/O error, so memory keeps the
     * new state even if saving fails.
     */
    @Synchronized
    fun update(transform: (AppData) -> AppData) {
        val next = transform(_data.value)
        _data.value = next
        runCatching {
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(json.encodeToString(AppData.serializer(), next))
            // If the rename does not succeed, the contents are copied straight into the target
            // file and the temporary file is removed.
            if (!tmp.renameTo(file)) { file.writeText(tmp.readText()); tmp.delete() }
        }
    }

    /**
     * A missing file, a read error or a parse error all produce a default AppData, and the result
     * still passes through migrate.
     */
    private fun load(): AppData = runCatching {
        if (file.exists()) json.decodeFromString(AppData.serializer(), file.readText()) else AppData()
    }.getOrDefault(AppData()).migrate()

    // старые записи без новых полей получают разумные значения
    private fun AppData.migrate(): AppData = copy(
        notes = notes.map { n ->
            val u = if (n.updatedAt > 0) n else n.copy(updatedAt = n.createdAt)
            // A note whose updatedAt is 0 or less takes its createdAt, and a blank type becomes
            // "text".
            if (u.type.isBlank()) u.copy(type = NoteType.TEXT) else u
        }
    )

    // ─── Чаты ───
    fun createChat(projectId: String? = null, title: String = "Новый чат"): String {
        val id = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        // The new chat is prepended, so the list stays newest first, and it becomes the current
        // chat in the same state change.
        update { it.copy(chats = listOf(StoredChat(id, title, projectId, now, now)) + it.chats, currentChatId = id) }
        return id
    }

    fun selectChat(id: String) = update { it.copy(currentChatId = id) }

    fun deleteChat(id: String) = update { d ->
        val remaining = d.chats.filter { it.id != id }
        // If the deleted chat was current, the first remaining chat takes over, or null when none
        // remain.
        val nextCurrent = if (d.currentChatId == id) remaining.firstOrNull()?.id else d.currentChatId
        // привязанные к чату заметки теряют привязку (чат удалён)
        val notes = d.notes.map { if (it.chatId == id) it.copy(chatId = null) else it }
        d.copy(chats = remaining, notes = notes, currentChatId = nextCurrent)
    }

    fun clearChat(id: String) = update { d ->
        d.copy(chats = d.chats.map { c ->
            if (c.id == id) c.copy(messages = emptyList(), updatedAt = System.currentTimeMillis()) else c
        })
    }

    fun moveChat(id: String, projectId: String?) = update { d ->
        d.copy(chats = d.chats.map { c -> if (c.id == id) c.copy(projectId = projectId) else c })
    }

    fun renameChat(id: String, title: String) = update { d ->
        d.copy(chats = d.chats.map { c -> if (c.id == id) c.copy(title = title) else c })
    }

    fun appendMessage(
        chatId: String, role: String, text: String,
        attachments: List<Attachment> = emptyList(), visionNote: String? = null,
    ) {
        val now = System.currentTimeMillis()
        update { d ->
            d.copy(chats = d.chats.map { c ->
                if (c.id != chatId) c
                else {
                    // The title is replaced only for the first user message: for example, a
                    // 60-character message yields its first 48 characters with newlines turned
                    // into spaces. A blank result keeps the old title.
                    val firstUser = c.messages.none { it.role == "user" } && role == "user"
                    c.copy(
                        updatedAt = now,
                        title = if (firstUser) text.take(48).replace('\n', ' ').ifBlank { c.title } else c.title,
                        messages = c.messages + StoredMessage(
                            role = role, text = text, createdAt = now,
                            attachments = attachments, visionNote = visionNote,
                        ),
                    )
                }
            })
        }
    }

    // ─── Проекты ───
    fun createProject(name: String): String {
        val id = UUID.randomUUID().toString()
        update { it.copy(projects = it.projects + StoredProject(id, name.trim(), System.currentTimeMillis())) }
        return id
    }

    fun renameProject(id: String, name: String) = update { d ->
        d.copy(projects = d.projects.map { if (it.id == id) it.copy(name = name.trim()) else it })
    }

    /**
     * Chats in the deleted project are kept and become unassigned.
     */
    fun deleteProject(id: String) = update { d ->
        d.copy(
            projects = d.projects.filter { it.id != id },
            chats = d.chats.map { c -> if (c.projectId == id) c.copy(projectId = null) else c },
        )
    }

    // ─── Заметки ───
    fun addNote(
        text: String, chatId: String? = null, color: Int = 0, dueDate: String? = null,
        type: String = NoteType.TEXT, title: String = "", imagePath: String? = null,
        items: List<NoteItem> = emptyList(), dateFrom: String? = null, dateTo: String? = null,
        force: Boolean = false,
    ): String {
        val id = UUID.randomUUID().toString()
        val content = text.trim()
        val empty = content.isEmpty() && imagePath == null && items.isEmpty()
        // Text is trimmed before the check, so whitespace alone counts as empty. In that case the
        // generated id is still returned, but no note with that id is stored.
        if (empty && !force) return id // пустую заметку не сохраняем
        val now = System.currentTimeMillis()
        // The note is prepended, newest first, and dueDate defaults to today's ISO date when none
        // is given.
        update { d ->
            d.copy(notes = listOf(StoredNote(
                id = id, text = content, createdAt = now, updatedAt = now,
                title = title.trim(), type = type, imagePath = imagePath, items = items,
                chatId = chatId, color = color, dueDate = dueDate ?: LocalDate.now().toString(),
                dateFrom = dateFrom, dateTo = dateTo,
            )) + d.notes)
        }
        return id
    }

    fun updateNote(note: StoredNote) = update { d ->
        d.copy(notes = d.notes.map {
            // The whole stored note is replaced by the caller's copy, with updatedAt stamped now.
            // An unknown id leaves the list unchanged.
            if (it.id == note.id) note.copy(updatedAt = System.currentTimeMillis()) else it
        })
    }

    fun setNotesSort(sort: String) = update { it.copy(notesSort = sort) }

    fun setImageSettings(model: String?, size: String?) = update { it.copy(imageModel = model, imageSize = size) }

    fun setImageProvider(provider: String) = update { it.copy(imageProvider = provider) }

    fun setLastImagePrompt(prompt: String) = update { it.copy(lastImagePrompt = prompt) }

    fun setUseAiServer(enabled: Boolean) = update { it.copy(useAiServer = enabled) }

    fun addCustomLang(name: String, ext: String, keywords: String) {
        val n = name.trim().lowercase()
        // The extension is trimmed, stripped of leading dots and lowercased, so " .KT" becomes
        // "kt".
        val e = ext.trim().trimStart('.').lowercase()
        val cl = CustomLang(n, e, keywords)
        if (cl.name.isBlank() || cl.ext.isBlank()) return
        // An entry with the same name is removed and the new one is appended, so the latest
        // definition sits at the end.
        update { d ->
            d.copy(customLangs = d.customLangs.filter { it.name != cl.name } + cl)
        }
    }

    fun removeCustomLang(name: String) = update { d ->
        d.copy(customLangs = d.customLangs.filter { it.name != name })
    }

    fun setNoteColor(id: String, color: Int) = update { d ->
        d.copy(notes = d.notes.map { if (it.id == id) it.copy(color = color) else it })
    }

    fun deleteNote(id: String) = update { d ->
        d.copy(notes = d.notes.filter { it.id != id })
    }
}
