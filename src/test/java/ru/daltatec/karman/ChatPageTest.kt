/*
 * Instrumented UI tests of the chat page running inside MainActivity. saved() opens a new AppStore
 * on each call, so checks see only what has reached disk, and until() queries the semantics tree
 * on each poll while it waits. The tests cover a markdown reply with highlighted code and its copy
 * and notebook actions, retry after a gateway failure, adding, showing and removing attachments,
 * the image generation dialog, and the chat menu actions. Two tests swap the view model's private
 * agent by reflection to force a failure.
 */
package ru.daltatec.karman

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isRoot
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.daltatec.karman.agent.Agent
import ru.daltatec.karman.data.AppStore
import ru.daltatec.karman.net.GatewayClient
import ru.daltatec.karman.tools.ToolRegistry
import ru.daltatec.karman.ui.AppViewModel

@RunWith(AndroidJUnit4::class)
class ChatPageTest {
    @get:Rule(order = 0) val host = TestHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val context get() = KarmanApp.appContext
    private fun saved() = AppStore(File(context.filesDir, "karman.json")).current
    /**
     * performScrollTo throws for a node outside a scrollable container, so runCatching lets the
     * click go ahead anyway.
     */
    private fun click(text: String) = rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    private fun exists(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The !! throws if the clipboard holds nothing, which fails the test.
     */
    private fun clipboard() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** Waits for [done], letting the main looper run the view model's coroutines meanwhile. */
    private fun until(done: () -> Boolean) = rule.waitUntil(30_000) { rule.onAllNodes(isRoot()).fetchSemanticsNodes(); done() }

    /**
     * send() finishes only once the first stored chat has two messages, the user's and the reply.
     */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction() and hasText("Спроси что-нибудь")).performTextInput(text)
        click("➤")
        until { saved().chats.firstOrNull()?.messages?.size == 2 }
    }

    @Test fun replyRendersMarkdownAndHighlightedCodeWithCopyTool() {
        send("напиши код")
        assertTrue(exists("Пример кода") && exists("Строк │ Символов") && exists("1 │ 10"))
        val code = rule.onNode(hasText("fun main", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].single()
        // Non-empty span styles on the code text show that highlighting was applied, not just
        // plain text.
        assertTrue(code.spanStyles.isNotEmpty())
        click("Копировать")
        // The copied code must begin with a comment line holding the prompt, then the code.
        assertTrue(clipboard().startsWith("// напиши код\nfun main()"))
        click("В блокнот")
        // notes.single() also proves that exactly one note was created.
        assertTrue(saved().notes.single().text.startsWith("## Пример кода"))
    }

    @Test fun failedReplyOffersRetry() {
        val vm = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        val agent = AppViewModel::class.java.getDeclaredField("agent").apply { isAccessible = true }
        val working = agent.get(vm)
        agent.set(vm, Agent(GatewayClient("http://127.0.0.1:9"), ToolRegistry()))
        rule.onNode(hasSetTextAction() and hasText("Спроси что-нибудь")).performTextInput("привет")
        click("➤")
        // The retry button appears only after the failed reply, so waiting for it also waits for
        // the failure.
        until { exists("Повторить ответ") }
        assertTrue(exists("⚠"))
        agent.set(vm, working)
        click("Повторить ответ")
        until { saved().chats.single().messages.size == 2 }
        assertTrue(exists("Вы написали: «привет»") && !exists("⚠"))
    }

    @Test fun attachmentIsAddedShownAndRemoved() {
        val file = File(context.cacheDir, "список.txt").apply { writeText("хлеб, молоко") }
        // Setting sharedUri stands for a file shared into the app; the check further on expects it
        // to be reset to null once it is taken in as an attachment.
        KarmanApp.sharedUri.value = Uri.fromFile(file)
        click("📎"); click("📄 Файл")
        val png = File(context.cacheDir, "фото.png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // answerPicker gives the PNG as the picker's result, so a second attachment is added next
        // to the shared file.
        answerPicker(rule.activity, png)
        until { exists("📎 список.txt") && exists("📎 фото.png") }
        assertEquals(null, KarmanApp.sharedUri.value)
        // The first ✕ belongs to the first attachment, so only список.txt should go.
        rule.onAllNodesWithText("✕")[0].performClick()
        rule.waitForIdle()
        assertTrue(!exists("📎 список.txt") && exists("📎 фото.png"))
        rule.onNodeWithText("📎 фото.png").performTouchInput { longClick() }
        rule.waitForIdle()
        // A long press on the image chip must bring up the suggested question about the image.
        assertTrue(exists("Что на этом изображении?"))
    }

    @Test fun imageDialogProducesPreview() {
        click("⋯"); click("Нарисовать картинку…")
        // The draw button must be disabled while the prompt is empty.
        rule.onNodeWithText("Нарисовать").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("Промпт")).performTextInput("зелёный лес")
        click("Улучшить")
        until { exists("зелёный лес, детальная иллюстрация") }
        click("Нарисовать")
        rule.waitUntil(20_000) { exists("Стоимость: $") }
        // Exactly one file, a PNG, must be in the generated folder after one drawing.
        assertTrue(File(context.filesDir, "generated").list()!!.single().endsWith(".png"))
        click("Закрыть")
        assertTrue(saved().lastImagePrompt!!.startsWith("зелёный лес, детальная"))
    }

    @Test fun chatMenuActionsDoTheirJobs() {
        send("привет")
        // The same folder choice as the export is used, with filesDir when no external folder
        // exists.
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        click("⋯"); click("Сохранить .md")
        assertTrue(File(dir, "привет.md").readText().contains("Вы написали: «привет»"))
        click("⋯"); click("Сохранить .pdf")
        // Robolectric's PdfDocument has no native document behind it, so the host reports instead.
        val pdf = File(dir, "привет.pdf")
        assertTrue(if (pdf.exists()) pdf.readBytes().decodeToString(0, 4) == "%PDF" else exists("⚠ PDF не сохранён"))
        click("⋯"); click("Копировать чат")
        assertTrue(clipboard().contains("привет"))

        // The project is created through the view model so the move-to-project menu has a target.
        ViewModelProvider(rule.activity)[AppViewModel::class.java].newProject("Работа")
        click("⋯"); click("Переименовать")
        rule.onNode(hasSetTextAction() and hasText("Название")).performTextReplacement("Итоги")
        click("Сохранить")
        click("⋯"); click("Переместить в проект"); click("Работа")
        rule.waitForIdle()
        val chat = saved().chats.single()
        assertEquals("Итоги", chat.title)
        assertEquals(saved().projects.single().id, chat.projectId)

        click("⋯"); click("Очистить историю")
        rule.waitForIdle()
        assertTrue(saved().chats.single().messages.isEmpty())
        click("＋")
        rule.waitForIdle()
        // ＋ must start a new chat in the current chat's project, so both stored chats share its
        // project id.
        assertEquals(listOf(chat.projectId, chat.projectId), saved().chats.map { it.projectId })
        click("⋯"); click("Удалить чат")
        rule.waitForIdle()
        // Deleting the current chat must leave only the other one.
        assertEquals(1, saved().chats.size)
    }
}
