/*
 * Asks the gateway to rewrite a prompt and passes the result to onDone only when the call succeeds
 * with non-blank text.
 */
package ru.daltatec.karman.ui

/**
 * Улучшить сырой промпт у LLM (без отдельного UI-состояния). Ошибка или
 * пустой ответ игнорируются — onDone в этом случае не вызывается.
 */
internal suspend fun AppViewModel.enhancePromptAndReport(
    prompt: String,
    onDone: (String) -> Unit,
) {
    runCatching { gateway.enhancePrompt(prompt) }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?.let { onDone(it) }
}
