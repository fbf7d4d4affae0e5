/*
 * Serializable holder for an optional prompt and model, each defaulting to null when absent.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class EnhanceResponse(
    val prompt: String? = null,
    val model: String? = null,
)
