/*
 * Decoded payload that describes image models, selectable sizes and optional defaults.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing JSON keys decode as null or as empty lists.
 */
@Serializable
data class ImageModelsResponse(
    val default: String? = null,
    @SerialName("default_size") val defaultSize: String? = null,
    val sizes: List<String> = emptyList(),
    val models: List<ImageModelInfo> = emptyList(),
)
