/*
 * A project that groups chats.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

@Serializable
data class StoredProject(
    val id: String,
    val name: String,
    val createdAt: Long,
)
