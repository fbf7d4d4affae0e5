/*
 * Maps each chat message author to its lowercase wire string.
 */
package ru.daltatec.karman.ui

enum class Role(val wire: String) {
    USER("user"),
    ASSISTANT("assistant"),
}
