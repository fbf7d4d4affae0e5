/*
 * Holds the AI server's UI state as an immutable value; awake starts as null rather than false.
 */
package ru.daltatec.karman.ui

data class AiServerState(
    val awake: Boolean? = null,
    val busy: Boolean = false,
    val message: String? = null,
    val failed: Boolean = false,
)
