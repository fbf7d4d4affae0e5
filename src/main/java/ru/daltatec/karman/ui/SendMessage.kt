/*
 * Sends a user message and turns the agent's streamed reply into a finished chat message. If there
 * are image attachments, it first gets a text description of them. It then saves the user message
 * and rebuilds the full history from the store. The agent streams fragments into the placeholder
 * reply through append, while image markers from image_generate results are collected on the side.
 * Once streaming ends, image references are pulled out of the text as attachments and stripped
 * from it, and the reply is finalized and saved. The finally block clears the busy and activity
 * state whatever the outcome.
 */
package ru.daltatec.karman.ui

import android.graphics.BitmapFactory
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import ru.daltatec.karman.KarmanApp
import ru.daltatec.karman.data.Attachment
import ru.daltatec.karman.net.WireMessage

/** Лежит ли файл внутри filesDir приложения (по каноническому пути). */
private fun isInFilesDir(file: File): Boolean {
    // Both paths are canonicalized so symlinks and ".." are resolved first. The separator suffix
    // keeps a sibling such as ".../files2/a.png" from matching base ".../files".
    val base = KarmanApp.appContext.filesDir.canonicalFile
    // If canonicalizing fails, the file is treated as outside filesDir.
    val target = runCatching { file.canonicalFile }.getOrNull() ?: return false
    return target.path.startsWith(base.path + File.separator)
}

/**
 * Отправить сообщение. Если среди вложений есть картинки — сначала получаем
 * их описание через describeAttachments и сохраняем его вместе с сообщением
 * пользователя; в истории для агента оно идёт текстовой заметкой. Ответ
 * агента стримится в reply, картинки из ответа становятся его вложениями.
 */
internal suspend fun AppViewModel.sendMessage(
    text: String,
    attachments: List<Attachment>,
    chatId: String,
    reply: UiMessage,
) {
    val hasImages = attachments.any { it.kind == "image" }
    // visionNote stays null when there are no images, so no activity label is shown.
    val visionNote = if (hasImages) {
        _chat.update { it.copy(activity = "👁 смотрю изображение…") }
        describeAttachments(attachments)
    } else null
    // The message is saved before store.current is read, so the history built below already ends
    // with it.
    store.appendMessage(chatId, "user", text, attachments, visionNote)
    _chat.update { it.copy(activity = null) }
    val current = store.current.chats.firstOrNull { it.id == chatId }?.messages.orEmpty()
    // История для агента: vision-описание подкладывается как текстовая
    // заметка, чтобы LLM "знал, что на картинке".
    val history = buildList {
        add(systemMessage)
        for (m in current) {
            val suffix = if (m.role == "user" && !m.visionNote.isNullOrBlank())
                "\n\n[Вложение: ${m.visionNote}]" else ""
            // Every role other than "user" is sent as "assistant".
            add(WireMessage(if (m.role == "user") "user" else "assistant", m.text + suffix))
        }
    }

    // The group captures everything between "[[IMAGE:" and "]]" that contains no ']'. For example,
    // "[[IMAGE:/p/a.png|cat|x|1.5]]" yields "/p/a.png|cat|x|1.5".
    val imageMarkerRegex = Regex("\\[\\[IMAGE:([^\\]]+)\\]\\]")
    val toolMarkers = mutableListOf<String>()
    try {
        agent.respond(
            history = history,
            onDelta = { fragment -> append(reply.id, fragment) },
            onActivity = { label ->
                _chat.update { it.copy(activity = activityLabel(label)) }
            },
            onToolResult = { toolName, content ->
                if (toolName == "image_generate") {
                    // The whole marker is kept so it can be matched again after streaming ends.
                    toolMarkers += imageMarkerRegex.findAll(content).map { it.value }
                }
            },
        )
        // The final text comes from UI state, where onDelta accumulated the fragments, not from a
        // return value of respond.
        val rawFinal = _chat.value.messages.firstOrNull { it.id == reply.id }?.text?.trim().orEmpty()
        // Картинки ищем в двух форматах: маркеры [[IMAGE:...]] (из
        // результатов image_generate и из самого текста ответа) и markdown
        // ![alt](path). Картинки из текста ответа (маркеры и markdown) берём
        // только из filesDir, чтобы внешние ссылки из обычных ответов LLM не
        // становились вложениями; маркеры из image_generate принимаются как есть.
        val toolPaths = toolMarkers.mapNotNull { marker ->
            imageMarkerRegex.matchEntire(marker)?.groupValues?.get(1)?.split("|")?.firstOrNull()
        }.toSet()
        // A marker that is both in a tool result and echoed in the text is found twice here;
        // distinctBy below collapses it.
        val rawMarkers = (toolMarkers + imageMarkerRegex.findAll(rawFinal).map { it.value })
            .joinToString("\n")
        val toolAtts = imageMarkerRegex.findAll(rawMarkers).mapNotNull { m ->
            // Содержимое маркера: путь и необязательные поля через '|'.
            val parts = m.groupValues[1].split("|")
            val path = parts.getOrNull(0).orEmpty()
            val file = File(path)
            if (path.isBlank() || !file.exists()) return@mapNotNull null
            // A path outside filesDir is accepted only if an image_generate marker carried exactly
            // that path.
            if (path !in toolPaths && !isInFilesDir(file)) return@mapNotNull null
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, opts)
            // The second to fourth '|' fields fill the last three arguments. Blank fields become
            // null, and the fourth becomes null if it is not a number.
            Attachment(
                "image",
                path,
                "sekretar-image-${file.name}",
                "image/png",
                file.length(),
                opts.outWidth,
                opts.outHeight,
                parts.getOrNull(1)?.takeIf { it.isNotBlank() },
                parts.getOrNull(2)?.takeIf { it.isNotBlank() },
                parts.getOrNull(3)?.toDoubleOrNull(),
            )
        }.toList()
        val markdownImageRegex = Regex("!\\[[^\\]]*\\]\\(([^)\\s]+)\\)")
        val textAtts = markdownImageRegex.findAll(rawFinal)
            .mapNotNull { m ->
                val path = m.groupValues[1]
                val file = File(path)
                // Markdown images get no tool-path exemption; they must be inside filesDir.
                if (!isInFilesDir(file) || !file.exists()) {
                    return@mapNotNull null
                }
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(path, opts)
                Attachment(
                    kind = "image",
                    path = path,
                    displayName = "sekretar-image-${file.name}",
                    mimeType = "image/png",
                    size = file.length(),
                    width = opts.outWidth,
                    height = opts.outHeight,
                )
            }.toList()
        // Tool attachments come first, so for a duplicated path the marker version with the extra
        // fields is kept.
        val images = (toolAtts + textAtts).distinctBy { it.path }
        // Every marker and markdown image is stripped, including ones that were rejected as
        // attachments.
        val cleanedMarkdown = rawFinal
            .replace(imageMarkerRegex, "")
            .replace(markdownImageRegex, "")
            .trim()
        when {
            // An empty reply is only flagged in the UI and is not saved to the store.
            cleanedMarkdown.isEmpty() && images.isEmpty() ->
                update(reply.id) { it.copy(
                    isStreaming = false, isError = true, text = "⚠ пустой ответ") }
            cleanedMarkdown.isEmpty() -> {
                // Только картинка, без сопроводительного текста.
                update(reply.id) { it.copy(isStreaming = false, text = "Готово.",
                    attachments = images) }
                store.appendMessage(chatId, "assistant", "Готово.", attachments = images)
            }
            else -> {
                update(reply.id) { it.copy(isStreaming = false, text = cleanedMarkdown,
                    attachments = images) }
                store.appendMessage(chatId, "assistant", cleanedMarkdown, attachments = images)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it propagates instead of being shown as an error; finally
        // still runs.
        throw e
    } catch (e: Exception) {
        val msg = e.message ?: e.javaClass.simpleName
        update(reply.id) {
            // Any partially streamed text is kept. The error text appears only if nothing arrived,
            // and the failed reply is not saved.
            it.copy(isStreaming = false, isError = true, text = if (it.text.isBlank()) "⚠ $msg" else it.text)
        }
    } finally {
        // Сбрасываем isBusy и activity при любом исходе (успех / ошибка /
        // отмена).
        _chat.update { it.copy(isBusy = false, activity = null) }
    }
}
