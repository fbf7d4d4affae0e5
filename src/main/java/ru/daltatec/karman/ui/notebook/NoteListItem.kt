/*
 * Turns a list of stored notes into lazy-list items, each drawn by NoteCard with six handlers
 * already bound to that note. Each handler is a small class holding one outer callback, or the
 * Context, together with the note, so NoteCard gets ready-made functions. The handler objects are
 * created inside remember, keyed on the callback and the note, so the same instance survives
 * recomposition until either key changes.
 */
package ru.daltatec.karman.ui.notebook

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import ru.daltatec.karman.data.StoredNote

/**
 * Binds the open callback to one note: invoking it calls onOpen with that stored note. The ask,
 * draft and delete wrappers below have the same shape.
 */
private class NoteOpenAction(
    private val onOpen: (StoredNote) -> Unit,
    private val note: StoredNote,
) : Function0<Unit> {
  override operator fun invoke() {
    onOpen(note)
  }
}

private class NoteAskAction(
    private val onAsk: (StoredNote) -> Unit,
    private val note: StoredNote,
) : Function0<Unit> {
  override operator fun invoke() {
    onAsk(note)
  }
}

private class NoteDraftAction(
    private val onDraft: (StoredNote) -> Unit,
    private val note: StoredNote,
) : Function0<Unit> {
  override operator fun invoke() {
    onDraft(note)
  }
}

/**
 * Holds the Context instead of a callback and passes it, with the bound note, to copyNote.
 */
private class NoteCopyAction(
    private val context: Context,
    private val note: StoredNote,
) : Function0<Unit> {
  override operator fun invoke() {
    copyNote(note, context)
  }
}

private class NoteDeleteAction(
    private val onDeleteNote: (StoredNote) -> Unit,
    private val note: StoredNote,
) : Function0<Unit> {
  override operator fun invoke() {
    onDeleteNote(note)
  }
}

/**
 * Unlike the others, this one takes one argument: the chosen colour key, which may be null, goes
 * to onSetColor together with the bound note.
 */
private class NoteColorAction(
    private val onSetColor: (StoredNote, String?) -> Unit,
    private val note: StoredNote,
) : Function1<String?, Unit> {
  override operator fun invoke(colorKey: String?) {
    onSetColor(note, colorKey)
  }
}

// One card per note; the callbacks are remembered per note so a card can skip recomposition.
internal fun LazyListScope.noteListItems(
    notes: List<StoredNote>,
    onOpen: (StoredNote) -> Unit,
    onAsk: (StoredNote) -> Unit,
    onDraft: (StoredNote) -> Unit,
    context: Context,
    onDeleteNote: (StoredNote) -> Unit,
    onSetColor: (StoredNote, String?) -> Unit,
) {
  // The remember keys include the note, so a different note at the same position gets new wrappers
  // rather than ones still bound to the old note.
  items(notes) { note ->
    NoteCard(
        note,
        remember(onOpen, note) { NoteOpenAction(onOpen, note) },
        remember(onAsk, note) { NoteAskAction(onAsk, note) },
        remember(onDraft, note) { NoteDraftAction(onDraft, note) },
        remember(context, note) { NoteCopyAction(context, note) },
        remember(onDeleteNote, note) { NoteDeleteAction(onDeleteNote, note) },
        remember(onSetColor, note) { NoteColorAction(onSetColor, note) },
    )
  }
}
