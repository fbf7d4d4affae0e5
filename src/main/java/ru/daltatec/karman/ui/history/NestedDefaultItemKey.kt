/*
 * A per-item function that discards its argument, giving every item the same result.
 */
package ru.daltatec.karman.ui.history

// Default content type: every item maps to null
internal object NestedDefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
