/*
 * A tool call, both as a streamed delta (index plus fragments of name and arguments) and as the
 * finished call that an assistant message carries back to the gateway.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class WireToolCall(
    val index: Int = 0,
    val id: String? = null,
    val type: String = "function",
    val function: FunctionDelta = FunctionDelta(),
)
