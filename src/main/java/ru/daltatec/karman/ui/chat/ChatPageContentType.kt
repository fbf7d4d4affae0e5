/*
 * Fetches the item at the index from the captured list, then returns whatever the content-type
 * function gives for it.
 */
package ru.daltatec.karman.ui.chat

// Maps a list index to the content type of the item at that index.
internal class ChatPageContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
