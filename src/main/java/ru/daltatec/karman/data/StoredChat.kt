/*
 * Serializable chat record with its messages; projectId and messages take their defaults when
 * missing from decoded input.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

@Serializable
data class StoredChat(
    val id: String,
    val title: String,
    val projectId: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val messages: List<StoredMessage> = emptyList(),
)
