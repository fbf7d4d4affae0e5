/*
 * Produces a no-argument action that writes its chat into the given mutable state whenever it is
 * run.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.runtime.MutableState
import ru.daltatec.karman.data.StoredChat

internal class MoveChat(
    val chat: StoredChat,
    val state: MutableState<StoredChat?>,
) : () -> Unit {
    override fun invoke() {
        state.value = chat
    }
}
