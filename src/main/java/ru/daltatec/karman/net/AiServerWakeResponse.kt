/*
 * Serializable response holder; absent JSON keys decode as false, 0.0, empty text or null.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class AiServerWakeResponse(
    val ok: Boolean = false,
    val awake: Boolean = false,
    val seconds: Double = 0.0,
    val detail: String = "",
    val error: String? = null,
)
