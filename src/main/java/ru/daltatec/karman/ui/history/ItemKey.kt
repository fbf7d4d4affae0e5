/*
 * Adapts a per-item key function to an index lookup; an index outside items throws.
 */
package ru.daltatec.karman.ui.history

internal class ItemKey(
    val key: (Any?) -> Any,
    val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
