/*
 * Serializable pair of optional name and arguments strings, each null when missing.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class FunctionDelta(
    val name: String? = null,
    val arguments: String? = null,
)
