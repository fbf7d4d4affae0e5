/*
 * String constants naming four sort keys: updated, title, type and created.
 */
package ru.daltatec.karman.data

object NotesSort {
    const val UPDATED = "updated"
    const val TITLE = "title"
    const val TYPE = "type"
    const val CREATED = "created"
}
