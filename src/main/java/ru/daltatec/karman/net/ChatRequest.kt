/*
 * Serializable chat request: wire messages, optional tool definitions kept as raw JSON objects,
 * and streaming on unless set false.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ChatRequest(
    val messages: List<WireMessage>,
    val tools: List<JsonObject>? = null,
    val stream: Boolean = true,
)
