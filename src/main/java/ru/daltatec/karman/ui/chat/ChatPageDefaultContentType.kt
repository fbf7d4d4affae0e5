/*
 * As an object, a single shared instance serves every use without allocation.
 */
package ru.daltatec.karman.ui.chat

// Default content type for chat list items: every item maps to null.
internal object ChatPageDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
