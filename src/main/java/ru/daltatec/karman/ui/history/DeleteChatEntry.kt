/*
 * Binds a chat to a delete callback; running it passes that chat's id to the callback.
 */
package ru.daltatec.karman.ui.history

import ru.daltatec.karman.data.StoredChat

internal class DeleteChatEntry(
    val onDeleteChat: (String) -> Unit,
    val chat: StoredChat,
) : () -> Unit {
    override fun invoke() = onDeleteChat(chat.id)
}
