/*
 * Binds a chat to a delete callback; running it calls the callback with the chat's id.
 */
package ru.daltatec.karman.ui.history

import ru.daltatec.karman.data.StoredChat

internal class DeleteChat(
    val onDeleteChat: (String) -> Unit,
    val chat: StoredChat,
) : () -> Unit {
    override fun invoke() = onDeleteChat(chat.id)
}
