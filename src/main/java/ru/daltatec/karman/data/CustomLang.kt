/*
 * Serializable record of three strings, name, ext and keywords, all required with no defaults.
 */
package ru.daltatec.karman.data

import kotlinx.serialization.Serializable

@Serializable
data class CustomLang(
    val name: String,
    val ext: String,
    val keywords: String
)
