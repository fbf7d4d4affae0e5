/*
 * Maps an index to a content type by applying the given function to items[index].
 */
package ru.daltatec.karman.ui.history

internal class NestedItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
