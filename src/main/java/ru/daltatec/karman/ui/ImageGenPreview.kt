package ru.daltatec.karman.ui

import ru.daltatec.karman.data.Attachment

/**
 * A generated image request with its result: the resulting attachments,
 * whether it is still running, an error if any, and the cost in USD.
 */
data class ImageGenPreview(
    val prompt: String,
    val provider: String,
    val model: String,
    val size: String,
    val count: Int,
    val attachments: List<Attachment> = emptyList(),
    val busy: Boolean = false,
    val error: String? = null,
    val costUsd: Double? = null,
)
