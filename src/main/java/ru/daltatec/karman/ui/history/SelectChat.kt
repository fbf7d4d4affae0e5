/*
 * Wraps a chat and a selection callback into a no-argument action that passes the chat's id.
 */
package ru.daltatec.karman.ui.history

import ru.daltatec.karman.data.StoredChat

internal class SelectChat(
    val onSelectChat: (String) -> Unit,
    val chat: StoredChat,
) : () -> Unit {
    override fun invoke() = onSelectChat(chat.id)
}
