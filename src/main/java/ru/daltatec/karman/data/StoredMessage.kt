/*
 * Serializable chat message; attachments and visionNote take their defaults when missing from
 * decoded input.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

@Serializable
data class StoredMessage(
    val role: String,
    val text: String,
    val createdAt: Long,
    val attachments: List<Attachment> = emptyList(),
    val visionNote: String? = null,
)
