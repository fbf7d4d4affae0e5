/*
 * Drives one answer of the LLM: streams a chat completion with the registered tools offered, and
 * when the model asks for tools, runs them through ToolRegistry, appends their results to the
 * history and asks again, for at most MAX_ROUNDS rounds. Errors propagate to the caller.
 */
package ru.daltatec.karman.agent

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import ru.daltatec.karman.net.ChatRequest
import ru.daltatec.karman.net.GatewayClient
import ru.daltatec.karman.net.WireMessage
import ru.daltatec.karman.tools.ToolRegistry

class Agent(private val gateway: GatewayClient, private val tools: ToolRegistry) {

    suspend fun respond(
        history: List<WireMessage>,
        onDelta: (String) -> Unit,
        onActivity: (String) -> Unit,
        onToolResult: (String, String) -> Unit,
    ) {
        val messages = history.toMutableList()
        repeat(MAX_ROUNDS) { round ->
            // The last round offers no tools, so the model has to answer in text.
            val offered = if (round < MAX_ROUNDS - 1) tools.definitions() else null
            val result = gateway.chat(ChatRequest(messages, offered), onDelta)
            if (result.toolCalls.isEmpty()) return
            messages += WireMessage("assistant", result.content.ifEmpty { null }, toolCalls = result.toolCalls)
            for ((i, call) in result.toolCalls.withIndex()) {
                val name = call.function.name.orEmpty()
                onActivity(name)
                val args = runCatching {
                    Json.parseToJsonElement(call.function.arguments.orEmpty().ifBlank { "{}" }).jsonObject
                }.getOrElse { JsonObject(emptyMap()) }
                val content = tools.execute(name, args)
                onToolResult(name, content)
                messages += WireMessage("tool", content, toolCallId = call.id ?: "call_$i", name = name)
            }
        }
    }

    private companion object {
        const val MAX_ROUNDS = 4
    }
}
