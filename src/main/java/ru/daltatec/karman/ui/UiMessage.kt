package ru.daltatec.karman.ui

import ru.daltatec.karman.data.Attachment

/**
 * One chat message. [id] identifies the message, [streaming] marks a reply
 * that is still arriving and [failed] one that could not be completed.
 */
data class UiMessage(
    val id: Long,
    val role: Role,
    val text: String,
    val streaming: Boolean = false,
    val failed: Boolean = false,
    /** Attachments of the message. */
    val attachments: List<Attachment> = emptyList(),
)
