package ru.daltatec.karman

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.BindException
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Starts the gateway stand-in once, unless one already listens on the build's port. */
object Gateway {
    init {
        try { GatewayStub.start(8765) } catch (_: BindException) { }
    }
    fun ensure() = Unit
}

@RunWith(AndroidJUnit4::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsWithSixTabs() {
        for (label in listOf("История", "Чат", "Календарь", "Блокнот", "Почта", "Настройки")) {
            rule.onNodeWithText(label).assertExists()
        }
    }

    @Test fun sentMessageGetsStreamedReplyAndIsSaved() {
        Gateway.ensure()
        rule.onNode(hasSetTextAction()).performTextInput("привет мир")
        rule.onNodeWithText("➤").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Вы написали", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val file = KarmanApp.appContext.filesDir.resolve("karman.json")
        rule.waitUntil(15_000) { file.exists() && file.readText().contains("Вы написали") }
    }
}
