/*
 * Produces a no-argument action whose every run sets the shared state's value to its chat,
 * replacing any earlier value.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.runtime.MutableState
import ru.daltatec.karman.data.StoredChat

internal class RenameChatEntry(
    val chat: StoredChat,
    val state: MutableState<StoredChat?>,
) : () -> Unit {
    override fun invoke() {
        state.value = chat
    }
}
