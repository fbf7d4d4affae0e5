/*
 * The chat page: the chat menu, the message list, the pending attachments and the input row, the
 * image generation dialog with its preview, and the AI server's line when it is in use.
 */
package ru.daltatec.karman.ui.chat

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.Locale
import ru.daltatec.karman.data.Attachment
import ru.daltatec.karman.data.StoredProject
import ru.daltatec.karman.net.ImageCatalogResponse
import ru.daltatec.karman.ui.AiServerState
import ru.daltatec.karman.ui.ChatUiState
import ru.daltatec.karman.ui.HF_IMAGE_MODELS
import ru.daltatec.karman.ui.IMAGE_SIZES
import ru.daltatec.karman.ui.ImageGenPreview
import ru.daltatec.karman.ui.Role
import ru.daltatec.karman.ui.chat.block.copyToClipboard
import ru.daltatec.karman.ui.chat.code.LangSpec
import ru.daltatec.karman.ui.history.NameDialog

/** The chat as markdown, one section per message. */
internal fun chatMarkdown(title: String, state: ChatUiState): String =
    "# $title\n\n" + state.messages.joinToString("\n\n") { m ->
        (if (m.role == Role.USER) "**Вы:** " else "**Карман:** ") + m.text
    }

/** Writes [text] to a PDF, one page per 50 lines. */
internal fun writePdf(file: File, text: String) {
    // The document is closed in finally, so it is released even when drawing or writing throws;
    // the exception still reaches the caller.
    val doc = PdfDocument()
    val paint = Paint().apply { textSize = 11f }
    try {
        // Each line is cut into 90-character rows, and an empty line still counts as one blank
        // row; rows go 50 to a page. For example, 120 short lines give pages of 50, 50 and 20
        // rows, and a 200-character line takes three rows (90, 90, 20).
        text.lines().flatMap { it.chunked(90).ifEmpty { listOf("") } }.chunked(50).forEachIndexed { n, lines ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, n + 1).create())
            // Rows start 40 units down and step by 15, so the 50th row sits at 775.
            lines.forEachIndexed { i, l -> page.canvas.drawText(l, 30f, 40f + i * 15f, paint) }
            doc.finishPage(page)
        }
        // The file is written only after every page has been finished.
        file.outputStream().use { doc.writeTo(it) }
    } finally {
        doc.close()
    }
}

/**
 * Chat data comes in only through parameters and leaves only through callbacks. Only dialog, menu,
 * input and notice state is held here.
 */
@Composable
fun ChatPage(
    state: ChatUiState,
    draft: String?,
    chatTitle: String,
    projects: List<StoredProject>,
    langs: List<LangSpec>,
    pending: List<Attachment>,
    onSend: (String) -> Unit,
    onRetry: () -> Unit,
    onDraftConsumed: () -> Unit,
    onSaveToNotebook: (String) -> Unit,
    onAddPendingUri: (Uri, String?) -> Unit,
    onRemovePending: (String) -> Unit,
    onAttachmentAction: (Attachment) -> Unit,
    onSetImageSettings: (String?, String?) -> Unit,
    onGenerateImage: (String, String, String, Int, String) -> Unit,
    onEnhancePrompt: (String, (String) -> Unit) -> Unit,
    imageCatalog: ImageCatalogResponse?,
    useAiServer: Boolean,
    imageModel: String,
    imageSize: String,
    imageProvider: String,
    lastImagePrompt: String?,
    imagePreview: ImageGenPreview?,
    onClearImagePreview: () -> Unit,
    aiServer: AiServerState,
    onWakeAiServer: () -> Unit,
    onRefreshAiServer: () -> Unit,
    onNewChatInProject: () -> Unit,
    onRenameChat: (String) -> Unit,
    onMoveChat: (String?) -> Unit,
    onClearChat: () -> Unit,
    onDeleteChat: () -> Unit,
) {
    // Each piece of state below is remembered across recompositions and lost when ChatPage leaves
    // composition.
    val context = LocalContext.current
    var input by remember { mutableStateOf("") }
    var menu by remember { mutableStateOf(false) }
    var attachMenu by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    var moving by remember { mutableStateOf(false) }
    var imageDialog by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<String?>(null) }
    // Runs when draft changes. A non-null draft replaces the input text, and onDraftConsumed lets
    // the caller clear it so the same draft is not applied again.
    LaunchedEffect(draft) { if (draft != null) { input = draft; onDraftConsumed() } }
    // A cancelled picker returns null and adds nothing. Picked files are passed on with the source
    // tag "picker".
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { onAddPendingUri(it, "picker") } }
    val listState = rememberLazyListState()
    // Follows a new message and again when the reply has finished and its full height is known.
    LaunchedEffect(state.messages.size, state.messages.lastOrNull()?.isStreaming) {
        // The large offset scrolls past the top of the last item toward its end, so a tall reply
        // shows its bottom; the list stops at its end.
        if (state.messages.isNotEmpty()) listState.animateScrollToItem(state.messages.size - 1, Int.MAX_VALUE / 2)
    }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(chatTitle, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, maxLines = 1)
            TextButton(onClick = onNewChatInProject, content = { Text("\uFF0B") })
            Box {
                TextButton(onClick = { menu = true }, content = { Text("\u22EF") })
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Wraps each entry so that choosing it closes the menu before the action runs.
                    // Each wrapper is built and invoked at once with ().
                    fun item(label: @Composable () -> Unit, action: () -> Unit) = @Composable {
                        DropdownMenuItem(text = label, onClick = { menu = false; action() })
                    }
                    item({ Text("Копировать чат") }) { copyToClipboard(context, chatMarkdown(chatTitle, state), "Чат") }()
                    item({ Text("Сохранить .md") }) {
                        // The file goes to the app's external files dir, or to filesDir when that
                        // is null. "/" in the title becomes "_" so the title cannot name a
                        // subdirectory.
                        val f = File(context.getExternalFilesDir(null) ?: context.filesDir, "$chatTitle.md".replace('/', '_'))
                        f.writeText(chatMarkdown(chatTitle, state)); notice = "Сохранено: ${f.path}"
                    }()
                    item({ Text("Сохранить .pdf") }) {
                        val f = File(context.getExternalFilesDir(null) ?: context.filesDir, "$chatTitle.pdf".replace('/', '_'))
                        // A failed PDF write is reported in the notice line instead of being
                        // thrown.
                        notice = runCatching { writePdf(f, chatMarkdown(chatTitle, state)) }
                            .fold({ "Сохранено: ${f.path}" }, { "⚠ PDF не сохранён: ${it.message}" })
                    }()
                    item({ Text("Нарисовать картинку…") }) { imageDialog = true }()
                    item({ Text("Переименовать") }) { renaming = true }()
                    item({ Text("Переместить в проект") }) { moving = true }()
                    item({ Text("Очистить историю") }) { onClearChat() }()
                    item({ Text("Удалить чат") }) { onDeleteChat() }()
                }
            }
        }
        // The last save result stays shown until another save replaces it.
        notice?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        // The AI server line exists only while useAiServer is on.
        if (useAiServer) Row(verticalAlignment = Alignment.CenterVertically) {
            // busy is checked first, so during a call the line reads «бужу…» whatever awake holds.
            // An awake value of null shows "?", and any message is appended after " · ".
            Text(
                when { aiServer.busy -> "🖥 бужу…"; aiServer.awake == true -> "🖥 ai-server не спит"; aiServer.awake == false -> "🖥 ai-server спит"; else -> "🖥 ai-server: ?" } +
                    (aiServer.message?.let { " · $it" } ?: ""),
                Modifier.weight(1f), style = MaterialTheme.typography.labelSmall,
            )
            // Both buttons are disabled while aiServer.busy is set.
            TextButton(onClick = onRefreshAiServer, enabled = !aiServer.busy, content = { Text("Проверить") })
            TextButton(onClick = onWakeAiServer, enabled = !aiServer.busy, content = { Text("Разбудить") })
        }
        // The item renderer is built once per composition and called for each index below.
        val content = ChatPageItemContent(state.messages, onSaveToNotebook, onRetry, langs, onAttachmentAction, onGenerateImage, imageModel, imageSize, imageProvider)
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            // Keying by message id keeps each item's state attached to its message when the list
            // changes.
            items(state.messages.size, key = { state.messages[it].id },
                contentType = ChatPageContentType(ChatPageDefaultContentType, state.messages)) { i -> content(this, i) }
        }
        // The activity line shows only while busy and when an activity text is set.
        if (state.isBusy) state.activity?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        if (pending.isNotEmpty()) Row(Modifier.horizontalScroll(rememberScrollState())) {
            // A long press opens the attachment action. The ✕ removes the pending file by its
            // path.
            pending.forEach { att ->
                Text("📎 ${att.displayName}", Modifier.combinedClickable(onClick = {}, onLongClick = { onAttachmentAction(att) }).padding(8.dp))
                TextButton(onClick = { onRemovePending(att.path) }) { Text("✕") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                TextButton(onClick = { attachMenu = true }) { Text("📎") }
                DropdownMenu(expanded = attachMenu, onDismissRequest = { attachMenu = false }) {
                    DropdownMenuItem(text = { Text("🖼 Фото из галереи") }, onClick = { attachMenu = false; pick.launch("image/*") })
                    DropdownMenuItem(text = { Text("📄 Файл") }, onClick = { attachMenu = false; pick.launch("*/*") })
                    DropdownMenuItem(text = { Text("🎨 Генерация изображения") }, onClick = { attachMenu = false; imageDialog = true })
                }
            }
            OutlinedTextField(input, { input = it }, Modifier.weight(1f), placeholder = { Text("Спроси что-нибудь") }, maxLines = 5)
            // Sending works with text, with only attachments, or with both, but not while busy.
            // The input is cleared right after onSend.
            Button(
                onClick = { onSend(input); input = "" },
                enabled = !state.isBusy && (input.isNotBlank() || pending.isNotEmpty()),
                modifier = Modifier.padding(start = 4.dp),
            ) { Text("➤") }
        }
    }
    // Both confirming and dismissing close the dialog.
    if (renaming) NameDialog("Переименовать чат", chatTitle, { onRenameChat(it); renaming = false }) { renaming = false }
    if (moving) AlertDialog(
        onDismissRequest = { moving = false },
        title = { Text("Переместить в проект") },
        text = {
            Column {
                // Choosing «без проекта» passes null, and a project passes its id; either choice
                // closes the dialog.
                Text("без проекта", Modifier.fillMaxWidth().combinedClickable { onMoveChat(null); moving = false }.padding(8.dp))
                projects.forEach { p -> Text(p.name, Modifier.fillMaxWidth().combinedClickable { onMoveChat(p.id); moving = false }.padding(8.dp)) }
            }
        },
        confirmButton = { TextButton(onClick = { moving = false }, content = { Text("Отмена") }) },
    )
    // The dialog closes once generation is requested; the result comes back through imagePreview.
    if (imageDialog) ImageDialog(
        imageCatalog, useAiServer, imageModel, imageSize, imageProvider, lastImagePrompt.orEmpty(), onSetImageSettings, onEnhancePrompt,
        onGenerate = { m, p, s, n, prov -> onGenerateImage(m, p, s, n, prov); imageDialog = false },
        onDismiss = { imageDialog = false },
    )
    // The preview is shown while imagePreview is non-null; closing it calls onClearImagePreview.
    imagePreview?.let { ImagePreviewDialog(it, onClearImagePreview) }
}

/**
 * Holds the choices locally and reports them only when «Нарисовать» is pressed.
 */
@Composable
private fun ImageDialog(
    catalog: ImageCatalogResponse?, useAiServer: Boolean, model: String, size: String, provider: String, lastPrompt: String,
    onSetImageSettings: (String?, String?) -> Unit, onEnhancePrompt: (String, (String) -> Unit) -> Unit,
    onGenerate: (String, String, String, Int, String) -> Unit, onDismiss: () -> Unit,
) {
    // Only available providers are offered, and "aiserver" only when useAiServer is on.
    val providers = catalog?.providers.orEmpty().filter { it.available && (it.id != "aiserver" || useAiServer) }
    // These are seeded from the parameters on first composition. Later changes to those parameters
    // do not reset them while the dialog stays open.
    var prov by remember { mutableStateOf(provider) }
    var mdl by remember { mutableStateOf(model) }
    var sz by remember { mutableStateOf(size) }
    var n by remember { mutableStateOf(1) }
    var prompt by remember { mutableStateOf(lastPrompt) }
    // Models come from the chosen provider's catalog entry. If that provider is not among the
    // offered ones, "huggingface" falls back to HF_IMAGE_MODELS and any other provider to just the
    // current model.
    val models = providers.firstOrNull { it.id == prov }?.models?.map { it.id }
        ?: if (prov == "huggingface") HF_IMAGE_MODELS.toList() else listOf(model)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Генерация изображения") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    // Switching provider picks its first model, or keeps the current one when it
                    // lists none. A blank label shows the id instead.
                    providers.forEach { p -> TextButton(onClick = { prov = p.id; mdl = p.models.firstOrNull()?.id ?: mdl }) { Text((if (p.id == prov) "✓" else "") + p.label.ifBlank { p.id }) } }
                }
                models.forEach { m -> Text((if (m == mdl) "✓ " else "  ") + m, Modifier.fillMaxWidth().combinedClickable { mdl = m }.padding(4.dp)) }
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    IMAGE_SIZES.forEach { s -> TextButton(onClick = { sz = s }) { Text((if (s == sz) "✓" else "") + s) } }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The image count stays between 1 and 4.
                    TextButton(onClick = { n = (n - 1).coerceAtLeast(1) }, content = { Text("\u2212") })
                    Text("$n")
                    TextButton(onClick = { n = (n + 1).coerceAtMost(4) }, content = { Text("+") })
                }
                OutlinedTextField(prompt, { prompt = it }, label = { Text("Промпт") }, minLines = 2)
                // The enhanced prompt replaces the field through the callback, whenever it
                // arrives.
                TextButton(onClick = { onEnhancePrompt(prompt) { prompt = it } }) { Text("Улучшить") }
            }
        },
        confirmButton = {
            TextButton(enabled = prompt.isNotBlank(), onClick = { onSetImageSettings(mdl, sz); onGenerate(mdl, prompt.trim(), sz, n, prov) }) { Text("Нарисовать") }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = { Text("Отмена") }) },
    )
}

@Composable
private fun ImagePreviewDialog(preview: ImageGenPreview, onClose: () -> Unit) {
    // The title shows «Рисую…» while busy, then the model name.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(if (preview.busy) "Рисую…" else preview.model) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                preview.error?.let { Text("⚠ $it", color = MaterialTheme.colorScheme.error) }
                // Each bitmap is decoded once per path; a file that fails to decode is skipped.
                preview.attachments.forEach { a ->
                    val bmp = remember(a.path) { BitmapFactory.decodeFile(a.path)?.asImageBitmap() }
                    if (bmp != null) Image(bmp, a.displayName, Modifier.heightIn(max = 260.dp))
                }
                // Locale.US keeps a dot as the decimal separator, with three decimals; for
                // example, 0.04 shows as "$0.040".
                preview.costUsd?.let { Text("Стоимость: $" + "%.3f".format(Locale.US, it)) }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Закрыть") } },
    )
}
