/*
 * Serializable provider entry carrying its model list; every field except id falls back to its
 * default when absent from decoded input.
 */
package ru.daltatec.karman.net

import kotlinx.serialization.Serializable

@Serializable
data class CatalogProvider(
    val id: String,
    val label: String = "",
    val available: Boolean = false,
    val note: String = "",
    val models: List<CatalogModel> = emptyList(),
)
