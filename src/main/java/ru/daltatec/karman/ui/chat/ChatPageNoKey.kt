/*
 * As an object, a single shared instance serves every use without allocation.
 */
package ru.daltatec.karman.ui.chat

// Default content type for chat list items: every item maps to null.
internal object ChatPageNoKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
