/*
 * Renders the chat row at a lazy-list index by looking up its message and passing it to
 * MessageBubble. Callbacks and image settings are fixed at construction, so invoke only adapts
 * them to the row.
 */
package ru.daltatec.karman.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.daltatec.karman.data.Attachment
import ru.daltatec.karman.ui.UiMessage
import ru.daltatec.karman.ui.chat.code.LangSpec

// Content of one chat message row in the lazy list.
internal class ChatPageItemContent(
    private val items: List<UiMessage>,
    private val onSaveToNotebook: (String) -> Unit,
    private val onRetry: () -> Unit,
    private val customLangs: List<LangSpec>,
    private val onAskAboutAttachment: (Attachment) -> Unit,
    private val onGenerateImage: (String, String, String, Int, String) -> Unit,
    private val imageModel: String,
    private val imageSize: String,
    private val imageProvider: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // Saving binds this message's text, and image generation takes only a prompt, with the
        // stored model, size and provider and a fixed 1 filled in.
        MessageBubble(
            msg = message,
            onSaveToNotebook = { onSaveToNotebook(message.text) },
            onRetry = onRetry,
            customLangs = customLangs,
            onAskAboutAttachment = onAskAboutAttachment,
            onGenerateImage = { prompt ->
                onGenerateImage(imageModel, prompt, imageSize, 1, imageProvider)
            },
        )
    }
}
