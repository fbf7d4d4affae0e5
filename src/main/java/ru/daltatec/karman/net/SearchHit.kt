/*
 * One web search result; any field may be missing.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class SearchHit(
    val title: String? = null,
    val url: String? = null,
    val snippet: String? = null,
)
