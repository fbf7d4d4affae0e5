/*
 * Starts the app under Robolectric (the Android host here): the real KarmanApp and MainActivity
 * talking to the gateway stand-in, sends three messages (code, a search, a drawing) and keeps the
 * first reply in the notebook, opens each of the six tabs and saves a PNG of each to
 * target/screens/, then shares a file from Настройки and takes the note to the chat («В чат»,
 * «Спросить»), each ending on the chat page, sends lists that follow each other, opens a chat moved
 * into a project from История, and makes, ticks,
 * trims and copies a list note. Run by `mvn -B test -Pstart`.
 */
package ru.daltatec.karman

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.daltatec.karman.ui.AppViewModel
import ru.daltatec.karman.ui.Pages

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Launcher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        Gateway.ensure()
        // One round through the agent first, so history, chat, notebook and calendar have content.
        rule.onNode(hasSetTextAction()).performTextInput("напиши код")
        rule.onNodeWithText("➤").performClick()
        rule.waitUntil(30_000) { rule.onAllNodesWithText("В блокнот").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("В блокнот").onLast().performScrollTo().performClick()
        // Then a search round and a drawing round through the tools on the stand-in.
        val vm = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        for (text in listOf("найди погода в Москве", "нарисуй красный круг")) {
            rule.onNode(hasSetTextAction()).performTextInput(text)
            rule.onNodeWithText("➤").performClick()
            rule.waitUntil(30_000) { rule.onAllNodesWithText("➤").fetchSemanticsNodes().isNotEmpty() && !vm.chat.value.isBusy }
        }
        val dir = File("target/screens").apply { mkdirs() }
        listOf("История", "Чат", "Календарь", "Блокнот", "Почта", "Настройки").forEachIndexed { i, tab ->
            rule.onNodeWithText(tab).performClick()
            rule.waitForIdle()
            val view = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            File(dir, "$i-$tab.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // From Настройки, a shared file, then «В чат» and «Спросить» on the kept note: each lands on the chat.
        KarmanApp.sharedUri.value = Uri.fromFile(File(rule.activity.cacheDir, "заметка.txt").apply { writeText("общий файл") })
        rule.waitForIdle()
        check(vm.page.value == Pages.CHAT) { "share: page ${vm.page.value}" }
        for (action in listOf("В чат", "Спросить")) {
            rule.onNodeWithText("Блокнот").performClick()
            rule.onAllNodesWithText(action).onFirst().performScrollTo().performClick()
            rule.waitUntil(30_000) { rule.onAllNodesWithText("➤").fetchSemanticsNodes().isNotEmpty() && !vm.chat.value.isBusy }
            check(vm.page.value == Pages.CHAT) { "$action: page ${vm.page.value}" }
        }
        // A reply whose numbered list, bullet and numbered list follow each other with no blank line shows all three.
        rule.onNode(hasSetTextAction()).performTextReplacement("список\n1. хлеб\n- соль\n2. мука")
        rule.onNodeWithText("➤").performClick()
        rule.waitUntil(30_000) { rule.onAllNodesWithText("➤").fetchSemanticsNodes().isNotEmpty() && !vm.chat.value.isBusy }
        check(listOf("1. хлеб", "• соль").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }) { "lists lost" }
        // A chat moved into a project is listed under it in История and opens from there.
        val chatId = vm.chat.value.chatId!!
        vm.newProject("Дом")
        vm.moveChat(chatId, vm.data.value.projects.single().id)
        vm.newChat(null)
        rule.onNodeWithText("История").performClick()
        rule.onNodeWithText("📁 Дом").assertExists()
        rule.onAllNodesWithText(vm.data.value.chats.first { it.id == chatId }.title).onFirst().performClick()
        rule.waitForIdle()
        check(vm.chat.value.chatId == chatId && vm.page.value == Pages.CHAT) { "project chat not opened" }
    }

    /** A list note: two items, the first ticked, the second removed, then copied; at the default size, where its dialog gets idle. */
    @Test @Config(qualifiers = "w320dp-h470dp") fun listNote() {
        rule.onNodeWithText("Блокнот").performClick()
        rule.onNodeWithText("+ Список").performClick()
        for (item in listOf("хлеб", "соль")) {
            rule.onNode(hasSetTextAction() and hasText("Пункт")).performTextReplacement(item)
            rule.onNodeWithText("+").performClick()
        }
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodesWithText("×")[1].performClick()
        rule.onNodeWithText("Сохранить").performClick()
        rule.onAllNodesWithText("Копировать").onFirst().performScrollTo().performClick()
        val clip = (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        check(clip?.getItemAt(0)?.text == "☑ хлеб") { "copy: ${clip?.getItemAt(0)?.text}" }
    }
}
