package ru.daltatec.karman.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Модель из каталога. */
@Serializable
data class CatalogModel(
    val id: String,
    val label: String = "",
    val note: String = "",
    val prices: Map<String, Double> = emptyMap(),
    @SerialName("max_n") val maxN: Int = 1,
)
