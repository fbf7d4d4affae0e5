/*
 * Page indices run consecutively from 0 to 5, and COUNT is one past the last.
 */
package ru.daltatec.karman.ui

/**
 * Indices of the six top-level pages; [COUNT] is their number.
 */
object Pages {
    const val HISTORY = 0
    const val CHAT = 1
    const val CALENDAR = 2
    const val NOTEBOOK = 3
    const val MESSAGES = 4
    const val SETTINGS = 5
    const val COUNT = 6
}
