/*
 * String constants naming three note kinds: text, list and image.
 */
package ru.daltatec.karman.data

object NoteType {
    const val TEXT = "text"
    const val LIST = "list"
    const val IMAGE = "image"
}
