/*
 * Serializable error body holding an optional message that defaults to null when absent.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class GatewayErrorBody(
    val message: String? = null,
)
