package ru.daltatec.karman.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ генерации изображений */
@Serializable
data class ImageGenResponse(
    val images: List<GeneratedImage> = emptyList(),
    val model: String? = null,
    val size: String? = null,
    @SerialName("cost_usd") val costUsd: Double? = null,
    val ms: Int? = null,
)
