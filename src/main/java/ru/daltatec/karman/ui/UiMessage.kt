package ru.daltatec.karman.ui

import ru.daltatec.karman.data.Attachment

/**
 * One chat message. [id] identifies the message, [isStreaming] marks a reply
 * that is still arriving and [isError] one that could not be completed.
 */
data class UiMessage(
    val id: Long,
    val role: Role,
    val text: String,
    val isStreaming: Boolean = false,
    val isError: Boolean = false,
    /** Attachments of the message. */
    val attachments: List<Attachment> = emptyList(),
)
