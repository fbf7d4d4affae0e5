/*
 * Makes a no-argument action that, each time it runs, stores its chat in a shared mutable state
 * holder.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.runtime.MutableState
import ru.daltatec.karman.data.StoredChat

internal class RenameChat(
    val chat: StoredChat,
    val state: MutableState<StoredChat?>,
) : () -> Unit {
    override fun invoke() {
        state.value = chat
    }
}
