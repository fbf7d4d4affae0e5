/*
 * Checks that AppStore keeps its data in its JSON file with no explicit save. A second store on
 * the same file sees the trimmed project name and the chat filed under it. The chat title is the
 * first message with its newline turned into a space, and both roles appear in order. A single
 * note remains, with its due date, so the blank note was not stored.
 */
package ru.daltatec.karman

import java.io.File
import kotlin.io.path.createTempDirectory
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.daltatec.karman.data.AppStore

class AppStoreTest {
    @Test fun savesAndReloadsChatsProjectsAndNotes() {
        val file = File(createTempDirectory().toFile(), "karman.json")
        val store = AppStore(file)
        val project = store.createProject("  Работа ")
        val chat = store.createChat(project)
        store.appendMessage(chat, "user", "первый вопрос\nв две строки")
        store.appendMessage(chat, "assistant", "ответ")
        store.addNote("   ")
        store.addNote("купить хлеб", color = 2, dueDate = "2026-12-31")

        val again = AppStore(file).current
        assertEquals("Работа", again.projects.single().name)
        val saved = again.chats.single()
        assertEquals(project, saved.projectId)
        assertEquals("первый вопрос в две строки", saved.title)
        assertEquals(listOf("user", "assistant"), saved.messages.map { it.role })
        assertEquals("2026-12-31", again.notes.single().dueDate)
    }
}
