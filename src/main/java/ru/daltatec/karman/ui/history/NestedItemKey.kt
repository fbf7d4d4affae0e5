/*
 * Maps an index to a key by applying the key function to items[index]; indices out of range throw.
 */
package ru.daltatec.karman.ui.history

internal class NestedItemKey(
    val key: (Any?) -> Any,
    val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
