/*
 * Gathers the app's saved projects, chats, notes, custom languages, image settings and current
 * chat into one serializable value.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization fills absent keys with an empty list, null,
 * false or "updated" rather than failing.
 */
@Serializable
data class AppData(
    val projects: List<StoredProject> = emptyList(),
    val chats: List<StoredChat> = emptyList(),
    val notes: List<StoredNote> = emptyList(),
    val customLangs: List<CustomLang> = emptyList(),
    val imageModel: String? = null,
    val imageSize: String? = null,
    val imageProvider: String? = null,
    val lastImagePrompt: String? = null,
    val useAiServer: Boolean = false,
    val notesSort: String = NotesSort.UPDATED,
    val currentChatId: String? = null,
)
