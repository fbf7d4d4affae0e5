/*
 * A per-item function that ignores its argument, so all items get one shared result.
 */
package ru.daltatec.karman.ui.history

// Default content type: every item maps to null
internal object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
