/*
 * Renders one chat row of a lazy list by index. It casts the item at that index to StoredChat,
 * wraps the chat in four remembered actions and hands them, with the chat, to ChatRow. The select
 * and delete actions forward the chat's id to the callbacks. The rename and move actions write the
 * chat into the shared target states.
 */
package ru.daltatec.karman.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.daltatec.karman.data.StoredChat

internal class ChatItemContent(
    val items: List<*>,
    val onSelectChat: (String) -> Unit,
    val onDeleteChat: (String) -> Unit,
    val renameChatTarget: MutableState<StoredChat?>,
    val moveChatTarget: MutableState<StoredChat?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the item at this index is not a StoredChat.
        val chat = items[index] as StoredChat
        val onSelectChat = remember(onSelectChat, chat) { SelectChat(onSelectChat, chat) }
        // Keyed only on chat, so while the chat stays equal, the same action object is returned on
        // every recomposition.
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
