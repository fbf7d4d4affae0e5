package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

/**
 * Одно сгенерированное изображение: данные в `base64` и/или ссылка `url`.
 */
@Serializable
data class GeneratedImage(
    val base64: String? = null,
    val url: String? = null,
)
