/*
 * Tests AppViewModel against the gateway that Gateway.ensure prepares. sendAndWait sends a message
 * and waits until the chat is no longer busy. saved() reads the messages of the last stored chat.
 * The cases cover a streamed reply equal to what is stored, switching between chats, a search
 * reply citing its page, a drawing that ends in one generated image attachment, a blank message
 * ignored, and a failing gateway.
 */
package ru.daltatec.karman

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.daltatec.karman.agent.Agent
import ru.daltatec.karman.net.GatewayClient
import ru.daltatec.karman.tools.ToolRegistry
import ru.daltatec.karman.ui.AppViewModel

@RunWith(AndroidJUnit4::class)
class AppViewModelTest {
    private lateinit var vm: AppViewModel

    @Before fun setUp() {
        Gateway.ensure()
        vm = AppViewModel(ApplicationProvider.getApplicationContext())
    }

    private fun sendAndWait(text: String) {
        vm.send(text)
        idleUntil { !vm.chat.value.isBusy }
    }

    private fun saved() = vm.data.value.chats.last().messages

    @Test fun replyIsStreamedAndSaved() {
        sendAndWait("привет мир")
        assertEquals(listOf("user", "assistant"), saved().map { it.role })
        assertTrue(saved()[1].text.startsWith("Вы написали: «привет мир»"))
        assertEquals(saved()[1].text, vm.chat.value.messages[1].text)
    }

    @Test fun selectingAChatLoadsItsMessages() {
        sendAndWait("привет мир")
        val first = vm.chat.value.chatId!!
        vm.newChat(null)
        assertTrue(vm.chat.value.messages.isEmpty())
        vm.selectChat(first)
        assertEquals(listOf("привет мир", saved()[1].text), vm.chat.value.messages.map { it.text })
    }

    @Test fun searchRoundCitesWhatItFound() {
        sendAndWait("найди погода в Москве")
        val reply = saved()[1].text
        assertTrue(reply, reply.contains("Погода в Москве") && reply.contains("/pages/weather"))
    }

    @Test fun drawingEndsWithImageAttachment() {
        sendAndWait("нарисуй красный круг")
        val image = saved()[1].attachments.single()
        assertTrue(File(image.path).exists() && image.path.contains("/generated/"))
        assertEquals(64, image.width)
        assertEquals("красный круг", image.prompt)
    }

    @Test fun blankMessageDoesNothing() {
        vm.send("   ")
        assertTrue(vm.chat.value.messages.isEmpty() && !vm.chat.value.isBusy && vm.data.value.chats.isEmpty())
    }

    @Test fun gatewayDownShowsWarningUnsavedAndRetryAsksAgain() {
        // Swaps the private agent field by reflection for one with a client on a local address
        // that the test expects to fail. The failed reply is shown marked with ⚠ but not saved.
        // After the working agent is restored, retryLast replaces it, leaving two messages.
        val agent = AppViewModel::class.java.getDeclaredField("agent").apply { isAccessible = true }
        val working = agent.get(vm)
        agent.set(vm, Agent(GatewayClient("http://127.0.0.1:9"), ToolRegistry()))
        sendAndWait("привет мир")
        val failed = vm.chat.value.messages.last()
        assertTrue(failed.isError && failed.text.startsWith("⚠"))
        assertEquals(listOf("user"), saved().map { it.role })

        agent.set(vm, working)
        vm.retryLast()
        idleUntil { !vm.chat.value.isBusy }
        assertEquals(listOf("user", "assistant"), saved().map { it.role })
        assertEquals(2, vm.chat.value.messages.size)
    }
}
