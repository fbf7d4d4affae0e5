/*
 * The blocks that MarkdownParser makes; their text stays raw markdown.
 */
package ru.daltatec.karman.ui.chat.markdown

/**
 * Sealed, so the when in Markdown covers every subclass without an else. Rule holds no data and is
 * one shared object.
 */
sealed class MdBlock {
    data class Paragraph(val text: String) : MdBlock()
    data class Bullets(val items: List<String>) : MdBlock()
    data class Numbers(val items: List<String>) : MdBlock()
    data class Code(val lang: String, val code: String) : MdBlock()
    object Rule : MdBlock()
    data class Heading(val level: Int, val text: String) : MdBlock()
    data class Table(val header: List<String>, val rows: List<List<String>>) : MdBlock()
    data class Quote(val text: String) : MdBlock()
}
