/*
 * Fetches the item at the index from the captured list, then applies the key function; an index
 * outside the list throws.
 */
package ru.daltatec.karman.ui.chat

// Maps a list index to the key of the item at that index.
internal class ChatPageItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
