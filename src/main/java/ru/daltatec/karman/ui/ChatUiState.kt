/*
 * Bundles everything the chat screen shows into one value.
 */
package ru.daltatec.karman.ui

/**
 * Defaults describe an empty, idle chat with the gateway counted as ready.
 */
data class ChatUiState(
    val messages: List<UiMessage> = emptyList(),
    val isBusy: Boolean = false,
    val gatewayReady: Boolean = true,
    /** Current activity label, or null. */
    val activity: String? = null,
    /** Id of the current conversation, or null if there is none yet. */
    val chatId: String? = null,
)
