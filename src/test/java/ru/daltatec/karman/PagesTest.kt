package ru.daltatec.karman

import android.graphics.Bitmap
import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.daltatec.karman.data.AppStore
import ru.daltatec.karman.ui.AppViewModel
import ru.daltatec.karman.ui.Pages

@RunWith(AndroidJUnit4::class)
class PagesTest {
    @get:Rule(order = 0) val host = TestHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** What a restarted MainActivity would load. */
    private fun saved() = AppStore(File(KarmanApp.appContext.filesDir, "karman.json")).current
    private fun click(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index]
        .apply { runCatching { performScrollTo() } }.performClick().also { rule.waitForIdle() }
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)
    private fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun tab(label: String) { click(label); rule.onRoot().fetchSemanticsNode() }

    @Test fun historyKeepsProjectsAndTheirChats() {
        tab("История")
        click("+ Проект")
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        type("Название", "Работа"); click("Сохранить")
        click("+ Проект"); type("Название", "Дом"); click("Сохранить")
        click("+")
        tab("История")
        click("⇄"); click("Дом")
        click("✎", 2); type("Название", "План"); click("Сохранить")
        click("✎", 0); type("Название", "Офис"); click("Сохранить")
        assertTrue(shows("📁 Офис") && shows("📁 Дом") && shows("План"))
        var d = saved()
        assertEquals(listOf("Офис", "Дом"), d.projects.map { it.name })
        assertEquals(d.projects[1].id, d.chats.single { it.title == "План" }.projectId)
        rule.onNodeWithText("План", useUnmergedTree = true).performClick()
        val vm = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        assertEquals(Pages.CHAT to d.chats.single().id, vm.page.value to vm.chat.value.chatId)
        tab("История")

        click("✕", 1)
        d = saved()
        assertEquals(listOf("Офис"), d.projects.map { it.name })
        assertEquals(null, d.chats.single().projectId)
    }

    @Test fun calendarAddsNotesForTheChosenDay() {
        tab("Календарь")
        click("Добавить")
        assertTrue(saved().notes.isEmpty())
        type("Новое дело", "Позвонить маме"); click("Добавить")
        click("›"); click("10")
        type("Новое дело", "Купить ёлку"); click("Добавить")
        assertTrue(shows("• Купить ёлку") && shows("10•"))
        val next = LocalDate.now().plusMonths(1).withDayOfMonth(10).toString()
        assertEquals(mapOf("Купить ёлку" to next, "Позвонить маме" to LocalDate.now().toString()),
            saved().notes.associate { it.text to it.dueDate })
    }

    @Test fun notebookCreatesEditsSortsAndDeletesNotes() {
        tab("Блокнот")
        click("+ Текст"); type("Заголовок", "Рецепт"); type("Текст", "мука, яйца"); click("Сохранить")
        click("+ Список"); type("Заголовок", "Анализ")
        click("+")
        type("Пункт", "кровь"); click("+")
        type("Пункт", "давление"); click("+")
        click("Сохранить")
        val png = File(KarmanApp.appContext.cacheDir, "фото.png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        click("+ Картинка"); answerPicker(rule.activity, png); rule.waitForIdle()
        click("Сохранить")
        click("Название")
        assertTrue(shows("Рецепт") && shows("давление"))
        val d = saved()
        assertEquals("title", d.notesSort)
        assertEquals(listOf("кровь", "давление"), d.notes.single { it.title == "Анализ" }.items.map { it.text })

        click("Копировать", 1)
        val clip = (KarmanApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("мука, яйца", clip.getItemAt(0).text)
        click("В чат", 1)
        val input = rule.onNode(hasSetTextAction() and hasText("мука, яйца")).fetchSemanticsNode().boundsInRoot
        assertEquals(Pages.CHAT, ViewModelProvider(rule.activity)[AppViewModel::class.java].page.value)
        assertTrue(input.left >= 0f && input.right <= rule.onRoot().fetchSemanticsNode().size.width)
        tab("Блокнот")
        click("Спросить", 1)
        rule.waitUntil(20_000) { shows("Вы написали: «Расскажи подробнее об этой заметке:") }
        tab("Блокнот")
        click("Удалить", 0)
        assertEquals(listOf("Рецепт", "фото.png"), saved().notes.map { it.title }.sorted())
        assertTrue(File(saved().notes.single { it.type == "image" }.imagePath!!).length() == png.length())
    }

    @Test fun messagesTabsAndNotificationAccess() {
        tab("Почта")
        assertTrue(shows("Сообщений пока нет"))
        click("Почта", 1)
        assertTrue(shows("Писем пока нет"))
        click("Открыть доступ к уведомлениям")
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            shadowOf(KarmanApp.appContext as android.app.Application).nextStartedActivity.action)
    }

    @Test fun settingsLanguagesImagesAndAiServer() {
        tab("Настройки")
        click("Добавить язык…")
        click("Добавить")
        assertTrue(shows("Расширение (без точки)"))
        type("Имя", "zig"); type("Расширение", "zig"); type("Ключевые слова", "fn, const"); click("Добавить")
        click("Добавить язык…")
        type("Имя", "delphi"); type("Расширение", "pas"); click("Добавить")
        click("Удалить", 0)
        click("512x512")
        click("Разрешить ai-server .100 (локально, бесплатно; нужен ComfyUI)")
        click("Разбудить")
        rule.waitUntil(10_000) { shows("🖥 состояние: бодр") }
        val d = saved()
        assertEquals(listOf("delphi"), d.customLangs.map { it.name })
        assertEquals("512x512", d.imageSize)
        assertTrue(d.useAiServer)
    }
}
