package ru.daltatec.karman.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Модель генерации изображений */
@Serializable
data class ImageModelInfo(
    val id: String,
    val label: String = "",
    @SerialName("price_usd") val priceUsd: Double = 0.0,
)
