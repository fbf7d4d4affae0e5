/*
 * Produces a no-argument action whose every run puts its chat into the shared state, overwriting
 * any chat stored there before.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.runtime.MutableState
import ru.daltatec.karman.data.StoredChat

internal class MoveChatEntry(
    val chat: StoredChat,
    val state: MutableState<StoredChat?>,
) : () -> Unit {
    override fun invoke() {
        state.value = chat
    }
}
