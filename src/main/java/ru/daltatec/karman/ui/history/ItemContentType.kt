/*
 * Adapts a per-item content-type function to an index lookup by reading items[index] before
 * applying it.
 */
package ru.daltatec.karman.ui.history

internal class ItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
