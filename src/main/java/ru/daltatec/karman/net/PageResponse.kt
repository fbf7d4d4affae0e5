/*
 * Decoded page payload whose url and text stay null when the keys are absent.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class PageResponse(
    val url: String? = null,
    val text: String? = null,
)
