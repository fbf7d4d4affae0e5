/*
 * Serializable holder; absent JSON keys give null text and an empty sources list.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class AnswerResponse(
    val query: String? = null,
    val answer: String? = null,
    val sources: List<AnswerSource> = emptyList(),
)
