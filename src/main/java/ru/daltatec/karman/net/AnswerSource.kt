package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

/** Источник ответа. */
@Serializable
data class AnswerSource(
    val url: String? = null,
    val title: String? = null,
)
