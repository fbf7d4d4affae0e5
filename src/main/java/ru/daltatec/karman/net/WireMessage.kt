/*
 * One chat message as the gateway takes it: role and text, plus the tool calls an assistant turn
 * asked for or the id and name of the call that a tool message answers.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WireMessage(
    val role: String,
    val content: String? = null,
    @SerialName("tool_calls") val toolCalls: List<WireToolCall>? = null,
    @SerialName("tool_call_id") val toolCallId: String? = null,
    val name: String? = null,
)
