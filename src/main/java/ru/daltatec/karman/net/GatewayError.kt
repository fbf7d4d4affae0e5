/*
 * Serializable wrapper whose single optional error field holds a GatewayErrorBody, otherwise null.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class GatewayError(val error: GatewayErrorBody? = null)
