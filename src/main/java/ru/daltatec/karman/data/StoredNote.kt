/*
 * Describes one persisted note as an immutable serializable data value.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx serialization fills absent fields from their defaults, so only id is
 * required.
 */
@Serializable
data class StoredNote(
    val id: String,
    val text: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val title: String = "",
    val type: String = NoteType.TEXT,
    val imagePath: String? = null,
    val items: List<NoteItem> = emptyList(),
    val chatId: String? = null,
    val color: Int = 0,
    val dueDate: String? = null,
    val dateFrom: String? = null,
    val dateTo: String? = null
)
