package ru.daltatec.karman.ui

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.daltatec.karman.BuildConfig
import ru.daltatec.karman.agent.Agent
import ru.daltatec.karman.data.AppData
import ru.daltatec.karman.data.AppStore
import ru.daltatec.karman.data.Attachment
import ru.daltatec.karman.data.NoteType
import ru.daltatec.karman.data.StoredNote
import ru.daltatec.karman.net.GatewayClient
import ru.daltatec.karman.net.ImageCatalogResponse
import ru.daltatec.karman.net.WireMessage
import ru.daltatec.karman.tools.ImageGenerateTool
import ru.daltatec.karman.tools.ReadUrlTool
import ru.daltatec.karman.tools.ToolRegistry
import ru.daltatec.karman.tools.WebAnswerTool
import ru.daltatec.karman.tools.WebSearchTool

/** Дефолтная image-модель для aiserver. */
private const val AISERVER_DEFAULT_MODEL = "aiserver/flux-schnell"

/** Дефолтная image-модель для HF Inference API tool-провайдера. */
private const val HF_DEFAULT_MODEL = "black-forest-labs/FLUX.1-schnell"

/** HF Inference API: список моделей для text-to-image. */
internal val HF_IMAGE_MODELS = setOf(
    "black-forest-labs/FLUX.1-schnell",
    "black-forest-labs/FLUX.1-dev",
)

/** Размер генерации по умолчанию. */
private const val DEFAULT_IMAGE_SIZE = "1024x1024"

/** Пресеты размеров изображения для выбора при генерации. */
internal val IMAGE_SIZES: List<String> = listOf(
    "512x512",
    "1024x1024",
    "1024x1536",
    "1536x1024",
)

/** Дефолтная image-модель для kodikrouter. */
private const val KODIK_DEFAULT_MODEL = "black-forest-labs/flux.2-klein-4b"

/**
 * The app's state holder. It builds the store, the gateway client, the tools and the agent itself,
 * publishes the state that AppRoute collects, and carries out every action of the pages.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val filesDir: File = app.filesDir
    internal val store = AppStore(File(filesDir, "karman.json"))
    internal val gateway = GatewayClient(BuildConfig.GATEWAY_URL)
    private val tools = ToolRegistry().apply {
        register(WebSearchTool(gateway))
        register(WebAnswerTool(gateway))
        register(ReadUrlTool(gateway))
        register(ImageGenerateTool(gateway) { imageModelOrDefault(store.current) to (store.current.imageSize ?: DEFAULT_IMAGE_SIZE) })
    }
    internal val agent = Agent(gateway, tools)
    internal val systemMessage = WireMessage(
        "system",
        "Ты — Карман, личный помощник. Отвечай по-русски, кратко и по делу. " +
            "Для свежих сведений из интернета пользуйся инструментами, ссылайся на найденные источники.",
    )
    private val ids = AtomicLong(System.currentTimeMillis())

    val data: StateFlow<AppData> = store.data
    internal val _chat = MutableStateFlow(loadChat(store.current.currentChatId))
    val chat: StateFlow<ChatUiState> = _chat.asStateFlow()
    private val _page = MutableStateFlow(Pages.CHAT)
    val page: StateFlow<Int> = _page.asStateFlow()
    private val _draft = MutableStateFlow<String?>(null)
    val draft: StateFlow<String?> = _draft.asStateFlow()
    private val _catalog = MutableStateFlow<ImageCatalogResponse?>(null)
    val catalog: StateFlow<ImageCatalogResponse?> = _catalog.asStateFlow()
    private val _pending = MutableStateFlow<List<Attachment>>(emptyList())
    val pending: StateFlow<List<Attachment>> = _pending.asStateFlow()
    private val _imagePreview = MutableStateFlow<ImageGenPreview?>(null)
    val imagePreview: StateFlow<ImageGenPreview?> = _imagePreview.asStateFlow()
    private val _aiServer = MutableStateFlow(AiServerState())
    val aiServer: StateFlow<AiServerState> = _aiServer.asStateFlow()

    init {
        viewModelScope.launch { _catalog.value = runCatching { gateway.imageCatalog() }.getOrNull() }
    }

    private fun imageModelOrDefault(d: AppData): String = d.imageModel ?: when (d.imageProvider) {
        "huggingface" -> HF_DEFAULT_MODEL
        "aiserver" -> AISERVER_DEFAULT_MODEL
        else -> KODIK_DEFAULT_MODEL
    }

    private fun loadChat(chatId: String?): ChatUiState {
        val stored = store.current.chats.firstOrNull { it.id == chatId } ?: return ChatUiState()
        return ChatUiState(chatId = stored.id, messages = stored.messages.map { m ->
            UiMessage(ids.incrementAndGet(), if (m.role == "user") Role.USER else Role.ASSISTANT, m.text, attachments = m.attachments)
        })
    }

    // ─── Состояние сообщений ───
    internal fun append(id: Long, fragment: String) = update(id) { it.copy(text = it.text + fragment) }

    internal fun update(id: Long, transform: (UiMessage) -> UiMessage) = _chat.update { s ->
        s.copy(messages = s.messages.map { if (it.id == id) transform(it) else it })
    }

    internal fun activityLabel(tool: String): String = when (tool) {
        "web_search" -> "🔎 ищу в интернете…"
        "web_answer" -> "🌐 ищу ответ…"
        "read_url" -> "📄 читаю страницу…"
        "image_generate" -> "🎨 рисую…"
        else -> "⚙ $tool…"
    }

    /** Text notes on the image attachments: name, size and where a generated one came from. */
    internal fun describeAttachments(attachments: List<Attachment>): String =
        attachments.filter { it.kind == "image" }.joinToString("; ") { a ->
            "изображение «${a.displayName}», ${a.width}×${a.height}" + (a.prompt?.let { ", нарисовано по запросу «$it»" } ?: "")
        }

    // ─── Страницы ───
    fun onPageChanged(page: Int) { _page.value = page }

    fun openPage(page: Int) { _page.value = page }

    fun consumeDraft() { _draft.value = null }

    // ─── Чат ───
    fun send(text: String) {
        val attachments = _pending.value
        if (text.isBlank() && attachments.isEmpty()) return
        val chatId = _chat.value.chatId?.takeIf { id -> store.current.chats.any { it.id == id } } ?: store.createChat()
        val reply = UiMessage(ids.incrementAndGet(), Role.ASSISTANT, "", isStreaming = true)
        val user = UiMessage(ids.incrementAndGet(), Role.USER, text.trim(), attachments = attachments)
        _pending.value = emptyList()
        _chat.update { it.copy(chatId = chatId, isBusy = true, messages = it.messages + user + reply) }
        viewModelScope.launch { sendMessage(text.trim(), attachments, chatId, reply) }
    }

    /** Asks the last question again; a failed reply after it is dropped first. */
    fun retryLast() {
        val state = _chat.value
        val chatId = state.chatId ?: return
        if (state.isBusy) return
        val lastUser = state.messages.lastOrNull { it.role == Role.USER } ?: return
        // The question is saved again by sendMessage, so a copy whose reply never arrived goes.
        store.update { d ->
            d.copy(chats = d.chats.map { c ->
                if (c.id == chatId && c.messages.lastOrNull()?.role == "user") c.copy(messages = c.messages.dropLast(1)) else c
            })
        }
        val reply = UiMessage(ids.incrementAndGet(), Role.ASSISTANT, "", isStreaming = true)
        _chat.update { s ->
            s.copy(isBusy = true, messages = s.messages.takeWhile { it.id != lastUser.id } + lastUser + reply)
        }
        viewModelScope.launch { sendMessage(lastUser.text, lastUser.attachments, chatId, reply) }
    }

    fun newChat(projectId: String?) {
        val id = store.createChat(projectId)
        _chat.value = ChatUiState(chatId = id)
        openPage(Pages.CHAT)
    }

    fun selectChat(id: String) {
        store.selectChat(id)
        _chat.value = loadChat(id)
        openPage(Pages.CHAT)
    }

    fun deleteChat(id: String) {
        store.deleteChat(id)
        if (_chat.value.chatId == id) _chat.value = loadChat(store.current.currentChatId)
    }

    fun renameChat(id: String, title: String) {
        if (title.isNotBlank()) store.renameChat(id, title.trim())
    }

    fun moveChat(id: String, projectId: String?) = store.moveChat(id, projectId)

    fun renameCurrentChat(title: String) { _chat.value.chatId?.let { renameChat(it, title) } }

    fun clearCurrentChat() {
        val id = _chat.value.chatId ?: return
        store.clearChat(id)
        _chat.update { it.copy(messages = emptyList()) }
    }

    fun deleteCurrentChat() { _chat.value.chatId?.let { deleteChat(it) } }

    // ─── Проекты ───
    fun newProject(name: String) { if (name.isNotBlank()) store.createProject(name) }

    fun renameProject(id: String, name: String) { if (name.isNotBlank()) store.renameProject(id, name) }

    fun deleteProject(id: String) = store.deleteProject(id)

    // ─── Вложения ───
    /** Copies the content behind [uri] into filesDir/attachments and queues it for the next message. */
    fun addPendingUri(uri: Uri, source: String? = null) {
        viewModelScope.launch {
            val att = runCatching { withContext(Dispatchers.IO) { copyIn(uri, "attachments") } }.getOrNull() ?: return@launch
            _pending.update { it + att }
        }
    }

    private fun copyIn(uri: Uri, folder: String): Attachment {
        val resolver = getApplication<Application>().contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        val mime = resolver.getType(uri) ?: "application/octet-stream"
        val dir = File(filesDir, folder).apply { mkdirs() }
        val file = File(dir, "${UUID.randomUUID()}-$name")
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, opts)
        val isImage = mime.startsWith("image/") || opts.outWidth > 0
        return Attachment(if (isImage) "image" else "file", file.path, name, mime, file.length(),
            opts.outWidth.coerceAtLeast(0), opts.outHeight.coerceAtLeast(0))
    }

    fun removePending(path: String) = _pending.update { list -> list.filter { it.path != path } }

    fun askAboutAttachment(attachment: Attachment) {
        _pending.update { list -> if (list.any { it.path == attachment.path }) list else list + attachment }
        _draft.value = if (attachment.kind == "image") "Что на этом изображении?" else "Расскажи, что в этом файле."
        openPage(Pages.CHAT)
    }

    // ─── Картинки ───
    fun generateImage(model: String, prompt: String, size: String, n: Int, provider: String) {
        if (prompt.isBlank()) return
        store.setLastImagePrompt(prompt)
        store.setImageProvider(provider)
        _imagePreview.value = ImageGenPreview(prompt, provider, model, size, n, busy = true)
        viewModelScope.launch {
            _imagePreview.value = runCatching {
                val resp = gateway.imageGenerate(provider, prompt, model, size, n)
                val dir = File(filesDir, "generated").apply { mkdirs() }
                val atts = withContext(Dispatchers.IO) {
                    resp.images.mapNotNull { img ->
                        val bytes = img.base64?.let { Base64.getDecoder().decode(it) } ?: return@mapNotNull null
                        val f = File(dir, "${UUID.randomUUID()}.png").apply { writeBytes(bytes) }
                        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(f.path, opts)
                        Attachment("image", f.path, f.name, "image/png", f.length(), opts.outWidth, opts.outHeight,
                            prompt, resp.model ?: model, resp.costUsd)
                    }
                }
                ImageGenPreview(prompt, provider, resp.model ?: model, resp.size ?: size, n, atts, costUsd = resp.costUsd,
                    error = if (atts.isEmpty()) "провайдер не вернул картинок" else null)
            }.getOrElse { e -> ImageGenPreview(prompt, provider, model, size, n, error = e.message ?: e.javaClass.simpleName) }
        }
    }

    fun clearImagePreview() { _imagePreview.value = null }

    fun enhancePrompt(prompt: String, onDone: (String) -> Unit) {
        viewModelScope.launch { enhancePromptAndReport(prompt, onDone) }
    }

    // ─── AI-сервер ───
    fun refreshAiServer() = aiServerCall { gateway.aiServerStatus() }

    fun wakeAiServer() = aiServerCall { gateway.aiServerWake() }

    private fun aiServerCall(call: suspend () -> ru.daltatec.karman.net.AiServerWakeResponse) {
        _aiServer.update { it.copy(busy = true) }
        viewModelScope.launch {
            _aiServer.value = runCatching { call() }.fold(
                { r -> AiServerState(awake = r.awake, message = r.error ?: r.detail.ifBlank { null }, failed = !r.ok) },
                { e -> AiServerState(message = e.message ?: e.javaClass.simpleName, failed = true) },
            )
        }
    }

    // ─── Настройки ───
    fun addCustomLang(name: String, ext: String, keywords: String) = store.addCustomLang(name, ext, keywords)

    fun removeCustomLang(name: String) = store.removeCustomLang(name)

    fun setImageSettings(model: String?, size: String?) = store.setImageSettings(model, size)

    fun setUseAiServer(enabled: Boolean) = store.setUseAiServer(enabled)

    // ─── Заметки ───
    fun addNote(text: String, color: Int, dueDate: String?) { store.addNote(text, color = color, dueDate = dueDate) }

    fun createNote(type: String): String = store.addNote("", type = type, force = true)

    fun addNoteImage(uri: Uri): String {
        val att = runCatching { copyIn(uri, "notes") }.getOrNull() ?: return ""
        return store.addNote("", type = NoteType.IMAGE, title = att.displayName, imagePath = att.path)
    }

    fun updateNote(note: StoredNote) = store.updateNote(note)

    fun setNotesSort(sort: String) = store.setNotesSort(sort)

    fun setNoteColor(id: String, color: Int) = store.setNoteColor(id, color)

    fun deleteNote(id: String) = store.deleteNote(id)

    fun saveToNotebook(text: String) { store.addNote(text, chatId = _chat.value.chatId) }

    fun askFromNotebook(text: String) {
        openPage(Pages.CHAT)
        send("Расскажи подробнее об этой заметке:\n\n$text")
    }

    fun draftFromNotebook(text: String) {
        _draft.value = text
        openPage(Pages.CHAT)
    }
}
