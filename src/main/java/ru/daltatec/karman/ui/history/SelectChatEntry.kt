/*
 * Binds a chat to a selection callback; running it passes that chat's id to the callback.
 */
package ru.daltatec.karman.ui.history

import ru.daltatec.karman.data.StoredChat

internal class SelectChatEntry(
    val onSelectChat: (String) -> Unit,
    val chat: StoredChat,
) : () -> Unit {
    override fun invoke() = onSelectChat(chat.id)
}
