/*
 * Plain holder pairing text content with a list of wire tool calls, not marked serializable.
 */
package ru.daltatec.karman.net

data class ChatResult(val content: String, val toolCalls: List<WireToolCall>)
