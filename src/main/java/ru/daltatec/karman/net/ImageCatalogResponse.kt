/*
 * The gateway's image catalog: every provider with its models.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class ImageCatalogResponse(
    val providers: List<CatalogProvider> = emptyList(),
)
