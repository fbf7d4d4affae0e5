/*
 * Draws one chat row of a lazy list for the given index. The item at that index is cast to
 * StoredChat and wrapped into remembered SelectChat, RenameChat, MoveChat and DeleteChat actions,
 * which are passed to ChatRow along with the chat. Select and delete pass the chat's id to their
 * callbacks, while rename and move set the target states.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.daltatec.karman.data.StoredChat

internal class NestedChatItemContent(
    val items: List<*>,
    val onSelectChat: (String) -> Unit,
    val onDeleteChat: (String) -> Unit,
    val renameChatTarget: MutableState<StoredChat?>,
    val moveChatTarget: MutableState<StoredChat?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException when the item at this index is not a StoredChat.
        val chat = items[index] as StoredChat
        val onSelectChat = remember(onSelectChat, chat) { SelectChat(onSelectChat, chat) }
        // Remembered by chat alone, so an equal chat reuses the existing action across
        // recompositions.
        val onRenameChat = remember(chat) { RenameChat(chat, renameChatTarget) }
        val onMoveChat = remember(chat) { MoveChat(chat, moveChatTarget) }
        val onDeleteChat = remember(onDeleteChat, chat) { DeleteChat(onDeleteChat, chat) }

        ChatRow(
            chat,
            onSelectChat,
            onRenameChat,
            onMoveChat,
            onDeleteChat,
        )
    }
}
