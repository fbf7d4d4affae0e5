/*
 * Serializable list entry with an id and text, whose done flag defaults to false when omitted.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

@Serializable
data class NoteItem(
    val id: String,
    val text: String,
    val done: Boolean = false
)
