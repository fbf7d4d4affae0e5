package ru.daltatec.karman.ui.chat.code

/**
 * Highlighting rules for one language: keywords, comment markers and string quotes.
 */
data class LangSpec(
    val name: String,
    val ext: String,
    val keywords: Set<String>,
    val lineComments: List<String> = listOf("//"),
    val blockComment: Pair<String, String>? = "/*" to "*/",
    val strings: List<Char> = listOf('"', '\''),
    val caseInsensitive: Boolean = false,
)
