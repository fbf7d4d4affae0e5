/*
 * UI tests on MainActivity. All six tab labels exist at start. A message typed and sent with ➤
 * gets a reply containing "Вы написали", which then reaches karman.json in the app's files
 * directory. TestHost has order 0, so it is the outer rule around the activity launch.
 */
package ru.daltatec.karman

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppTest {
    @get:Rule(order = 0) val host = TestHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsWithSixTabs() {
        for (label in listOf("История", "Чат", "Календарь", "Блокнот", "Почта", "Настройки")) {
            rule.onNodeWithText(label).assertExists()
        }
    }

    @Test fun sentMessageGetsStreamedReplyAndIsSaved() {
        rule.onNode(hasSetTextAction()).performTextInput("привет мир")
        rule.onNodeWithText("➤").performClick()
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Вы написали", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val file = KarmanApp.appContext.filesDir.resolve("karman.json")
        rule.waitUntil(30_000) { file.exists() && file.readText().contains("Вы написали") }
    }
}
