/*
 * A file attached to a message: an image or another document copied into filesDir. Generated
 * images also keep the prompt, model and cost that made them.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

@Serializable
data class Attachment(
    val kind: String,
    val path: String,
    val displayName: String,
    val mimeType: String,
    val size: Long,
    val width: Int = 0,
    val height: Int = 0,
    val prompt: String? = null,
    val model: String? = null,
    val costUsd: Double? = null,
)
