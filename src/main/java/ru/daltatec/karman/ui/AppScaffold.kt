/*
 * Builds the app's top-level screen: a row of six tab labels over a horizontal pager, one page per
 * tab. AppRoute collects the view model's state flows, wraps its methods as remembered callbacks
 * and passes both into AppScaffold, which itself takes only plain values and lambdas. Data flows
 * down into the pages, and user actions flow back up through those callbacks. The current page is
 * held in two places, the model's `page` flow and the pager state, and two effects keep them in
 * step. The indexes in TABS must match the branches of the pager's `when`, or a label will open
 * the wrong page.
 */
package ru.daltatec.karman.ui

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import ru.daltatec.karman.KarmanApp
import ru.daltatec.karman.data.AppData
import ru.daltatec.karman.data.Attachment
import ru.daltatec.karman.data.StoredNote
import ru.daltatec.karman.net.ImageCatalogResponse
import ru.daltatec.karman.ui.calendar.CalendarPage
import ru.daltatec.karman.ui.chat.ChatPage
import ru.daltatec.karman.ui.chat.code.LangSpec
import ru.daltatec.karman.ui.history.HistoryPage
import ru.daltatec.karman.ui.messages.MessagesPage
import ru.daltatec.karman.ui.notebook.NotebookPage
import ru.daltatec.karman.ui.settings.SettingsPage

/** Order defines where each label sits on the tab bar. */
private val TABS = listOf(
    PageTab(Pages.HISTORY, "История"),
    PageTab(Pages.CHAT, "Чат"),
    PageTab(Pages.CALENDAR, "Календарь"),
    PageTab(Pages.NOTEBOOK, "Блокнот"),
    PageTab(Pages.MESSAGES, "Почта"),
    PageTab(Pages.SETTINGS, "Настройки"),
)

/**
 * Returns null when `chatId` is null, when no stored chat has that id, or when the matching chat
 * has no project, so the caller passes null on in all three cases.
 */
private fun chatProjectId(data: AppData, chatId: String?): String? =
    data.chats.find { it.id == chatId }?.projectId

/**
 * Binds AppViewModel to AppScaffold. Because of this split, AppScaffold can be called with any
 * values and callbacks and needs no view model.
 */
@Composable
fun AppRoute(viewModel: AppViewModel = viewModel()) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the lifecycle is
    // below STARTED, and any change to a flow recomposes this function.
    val data by viewModel.data.collectAsStateWithLifecycle()
    val chat by viewModel.chat.collectAsStateWithLifecycle()
    val page by viewModel.page.collectAsStateWithLifecycle()
    val draft by viewModel.draft.collectAsStateWithLifecycle()
    val catalog by viewModel.catalog.collectAsStateWithLifecycle()
    val pending by viewModel.pending.collectAsStateWithLifecycle()
    val imagePreview by viewModel.imagePreview.collectAsStateWithLifecycle()
    val aiServer by viewModel.aiServer.collectAsStateWithLifecycle()
    // Keyed on Unit, this effect starts once when AppRoute enters composition and keeps collecting
    // until it leaves. Each non-null URI emitted by `KarmanApp.sharedUri` becomes a pending
    // attachment, and the collector clears the slot and opens the chat page.
    LaunchedEffect(Unit) { KarmanApp.sharedUri.collect(SharedUriCollector(viewModel)) }
    // Remembered callbacks keep AppScaffold's parameters stable across recompositions.
    val onClearImagePreview = remember(viewModel) { viewModel::clearImagePreview }
    // Each callback is keyed on the view model, so a new reference is made only if a different
    // view model instance arrives.
    val onWakeAiServer = remember(viewModel) { viewModel::wakeAiServer }
    val onRefreshAiServer = remember(viewModel) { viewModel::refreshAiServer }
    val onPageChanged = remember(viewModel) { viewModel::onPageChanged }
    val onOpenPage = remember(viewModel) { viewModel::openPage }
    val onSend = remember(viewModel) { viewModel::send }
    val onRetry = remember(viewModel) { viewModel::retryLast }
    val onDraftConsumed = remember(viewModel) { viewModel::consumeDraft }
    val onNewChat = remember(viewModel) { viewModel::newChat }
    val onSelectChat = remember(viewModel) { viewModel::selectChat }
    val onDeleteChat = remember(viewModel) { viewModel::deleteChat }
    val onNewProject = remember(viewModel) { viewModel::newProject }
    val onDeleteProject = remember(viewModel) { viewModel::deleteProject }
    val onRenameChat = remember(viewModel) { viewModel::renameChat }
    val onMoveChat = remember(viewModel) { viewModel::moveChat }
    val onRenameCurrent = remember(viewModel) { viewModel::renameCurrentChat }
    val onClearCurrent = remember(viewModel) { viewModel::clearCurrentChat }
    val onDeleteCurrent = remember(viewModel) { viewModel::deleteCurrentChat }
    val onRenameProject = remember(viewModel) { viewModel::renameProject }
    val onAddNote = remember(viewModel) { viewModel::addNote }
    val onCreateNote = remember(viewModel) { viewModel::createNote }
    val onCreateNoteImage = remember(viewModel) { viewModel::addNoteImage }
    val onUpdateNote = remember(viewModel) { viewModel::updateNote }
    val onNotesSort = remember(viewModel) { viewModel::setNotesSort }
    val onNoteColor = remember(viewModel) { viewModel::setNoteColor }
    val onAddAttachment = remember(viewModel) { viewModel::addPendingUri }
    val onRemoveAttachment = remember(viewModel) { viewModel::removePending }
    val onAskAboutAttachment = remember(viewModel) { viewModel::askAboutAttachment }
    // This is an explicit lambda with typed parameters rather than a method reference. It fixes
    // the five-argument `(String, String, String, Int, String)` shape that AppScaffold expects.
    val onGenerateImage = remember(viewModel) { { m: String, p: String, s: String, q: Int, i: String -> viewModel.generateImage(m, p, s, q, i) } }
    val onEnhancePrompt = remember(viewModel) { viewModel::enhancePrompt }
    val onAddLang = remember(viewModel) { viewModel::addCustomLang }
    val onRemoveLang = remember(viewModel) { viewModel::removeCustomLang }
    val onImageSettings = remember(viewModel) { viewModel::setImageSettings }
    val onUseAiServer = remember(viewModel) { viewModel::setUseAiServer }
    val onSaveToNotebook = remember(viewModel) { viewModel::saveToNotebook }
    val onDeleteNote = remember(viewModel) { viewModel::deleteNote }
    val onAskFromNotebook = remember(viewModel) { viewModel::askFromNotebook }
    val onDraftFromNotebook = remember(viewModel) { viewModel::draftFromNotebook }
    // Every argument here is a collected state value or one of the remembered callbacks above.
    // Nothing is computed inline.
    AppScaffold(
        data = data, chat = chat, page = page, draft = draft, pending = pending,
        catalog = catalog, imagePreview = imagePreview,
        onClearImagePreview = onClearImagePreview,
        aiServer = aiServer, onWakeAiServer = onWakeAiServer, onRefreshAiServer = onRefreshAiServer,
        onPageChanged = onPageChanged, onOpenPage = onOpenPage,
        onSend = onSend, onRetry = onRetry, onDraftConsumed = onDraftConsumed,
        onNewChat = onNewChat, onSelectChat = onSelectChat, onDeleteChat = onDeleteChat,
        onNewProject = onNewProject, onDeleteProject = onDeleteProject,
        onRenameChat = onRenameChat, onMoveChat = onMoveChat,
        onRenameCurrent = onRenameCurrent, onClearCurrent = onClearCurrent,
        onDeleteCurrent = onDeleteCurrent,
        onRenameProject = onRenameProject,
        onAddNote = onAddNote, onCreateNote = onCreateNote,
        onCreateNoteImage = onCreateNoteImage,
        onUpdateNote = onUpdateNote,
        onNotesSort = onNotesSort, onNoteColor = onNoteColor,
        onAddAttachment = onAddAttachment, onRemoveAttachment = onRemoveAttachment,
        onAskAboutAttachment = onAskAboutAttachment,
        onGenerateImage = onGenerateImage, onEnhancePrompt = onEnhancePrompt,
        onAddLang = onAddLang, onRemoveLang = onRemoveLang,
        onImageSettings = onImageSettings,
        onUseAiServer = onUseAiServer,
        onSaveToNotebook = onSaveToNotebook,
        onDeleteNote = onDeleteNote,
        onAskFromNotebook = onAskFromNotebook,
        onDraftFromNotebook = onDraftFromNotebook,
    )
}

/**
 * Renders the tab bar and pager from the given state and routes each page's callbacks back to the
 * caller. It owns only UI state: the pager state, a coroutine scope for tab clicks, and the
 * derived highlighting specs.
 */
@Composable
fun AppScaffold(
    data: AppData,
    chat: ChatUiState,
    page: Int,
    draft: String?,
    pending: List<Attachment>,
    catalog: ImageCatalogResponse?,
    imagePreview: ImageGenPreview?,
    onClearImagePreview: () -> Unit,
    aiServer: AiServerState,
    onWakeAiServer: () -> Unit,
    onRefreshAiServer: () -> Unit,
    onPageChanged: (Int) -> Unit,
    onOpenPage: (Int) -> Unit,
    onSend: (String) -> Unit,
    onRetry: () -> Unit,
    onDraftConsumed: () -> Unit,
    onNewChat: (String?) -> Unit,
    onSelectChat: (String) -> Unit,
    onDeleteChat: (String) -> Unit,
    onNewProject: (String) -> Unit,
    onDeleteProject: (String) -> Unit,
    onRenameChat: (String, String) -> Unit,
    onMoveChat: (String, String?) -> Unit,
    onRenameCurrent: (String) -> Unit,
    onClearCurrent: () -> Unit,
    onDeleteCurrent: () -> Unit,
    onRenameProject: (String, String) -> Unit,
    onAddNote: (String, Int, String?) -> Unit,
    onCreateNote: (String) -> String,
    onCreateNoteImage: (Uri) -> String,
    onUpdateNote: (StoredNote) -> Unit,
    onNotesSort: (String) -> Unit,
    onNoteColor: (String, Int) -> Unit,
    onAddAttachment: (Uri, String?) -> Unit,
    onRemoveAttachment: (String) -> Unit,
    onAskAboutAttachment: (Attachment) -> Unit,
    onGenerateImage: (String, String, String, Int, String) -> Unit,
    onEnhancePrompt: (String, (String) -> Unit) -> Unit,
    onAddLang: (String, String, String) -> Unit,
    onRemoveLang: (String) -> Unit,
    onImageSettings: (String?, String?) -> Unit,
    onUseAiServer: (Boolean) -> Unit,
    onSaveToNotebook: (String) -> Unit,
    onDeleteNote: (String) -> Unit,
    onAskFromNotebook: (String) -> Unit,
    onDraftFromNotebook: (String) -> Unit,
) {
    // Build highlighting specs only when the custom languages change.
    val langSpecs = remember(data.customLangs) {
        // Keywords are split on commas, semicolons and spaces, blanks are dropped, and the rest
        // are lowercased into a set. For example, "If, then;;ELSE" splits into "If", "", "then",
        // "", "ELSE" and ends up as {"if", "then", "else"}. Every custom language gets the same
        // comment markers and string delimiters.
        data.customLangs.map { lang ->
            LangSpec(
                name = lang.name,
                ext = lang.ext,
                keywords = lang.keywords.split(',', ';', ' ').filter { it.isNotBlank() }.map { it.lowercase() }.toSet(),
                lineComments = listOf("//", "#", ";"),
                blockComment = "/*" to "*/",
                strings = listOf('"', '\''),
                true,
            )
        }
    }
    // There are six pages, one per entry in TABS, and the pager opens on the chat page
    // before the model's `page` is applied.
    val pagerState = rememberPagerState(initialPage = Pages.CHAT, pageCount = { TABS.size })
    val scope = rememberCoroutineScope()

    // The model's `page` drives the pager; the pager's settled page is
    // reported back via onPageChanged.
    LaunchedEffect(page) {
        // The guard stops a second animation when the change came from the pager. A swipe or tab
        // click settles the pager, the next effect reports that page, and the model's `page` comes
        // back equal to it, so nothing scrolls again. The animation runs in the remembered scope,
        // so a later change of `page` does not cancel it halfway.
        if (pagerState.currentPage != page) scope.launch { pagerState.animateScrollToPage(page) }
    }
    // This runs on entering composition and again each time the pager settles on a new page,
    // whether it got there by a swipe, a tab click or the effect above. Pages crossed during an
    // animation are not reported.
    LaunchedEffect(pagerState.settledPage) { onPageChanged(pagerState.settledPage) }

    // The status-bar and navigation-bar insets keep the tab row below the status bar and the pager
    // above the navigation bar.
    Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
        // Tab bar that doubles as the pager indicator: every tab gets an
        // equal `weight(1f)` slot of the row's width.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Labels are drawn in TABS order. A click animates the pager in the remembered scope
            // and does not call the model directly, so the new page reaches the model only through
            // the `settledPage` effect.
            for (tab in TABS) {
                // The highlight follows the pager's `currentPage`, not the model's `page`, so it
                // moves as soon as the pager settles on a new page.
                val selected = pagerState.currentPage == tab.index
                Text(
                    tab.label,
                    modifier = Modifier
                        .weight(1f)
                        .clickable { scope.launch { pagerState.animateScrollToPage(tab.index) } }
                        .padding(vertical = 4.dp),
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The divider separates the tab row from the pager. With `weight(1f)`, the pager takes all
        // the height left below them.
        HorizontalDivider()
        // The page index itself serves as the item key. Each index from 0 to 5 has a branch below,
        // matching the indexes in TABS.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f), key = { it }) { index ->
            when (index) {
                Pages.HISTORY -> HistoryPage(
                    data = data,
                    onNewChat = onNewChat, onNewProject = onNewProject, onDeleteProject = onDeleteProject,
                    onRenameProject = onRenameProject, onSelectChat = onSelectChat,
                    onDeleteChat = onDeleteChat, onRenameChat = onRenameChat, onMoveChat = onMoveChat,
                )
                // Reading `data` and `chat` inside this branch means any change to either
                // recomposes the chat page.
                Pages.CHAT -> {
                    // The active chat is looked up by id. A null `chatId` or an id no longer in
                    // the list yields null, and the title then falls back to the default label.
                    val activeChat = data.chats.find { it.id == chat.chatId }
                    // The image model, size and provider each fall back to a fixed default when
                    // the stored setting is null. Renaming, clearing and deleting use the
                    // current-chat callbacks. A new chat is created in the current chat's project,
                    // or with null when there is none. Moving the chat does nothing while `chatId`
                    // is null.
                    ChatPage(
                        state = chat,
                        draft = draft,
                        chatTitle = activeChat?.title ?: "Новый чат",
                        projects = data.projects,
                        langs = langSpecs,
                        pending = pending,
                        onSend = onSend,
                        onRetry = onRetry,
                        onDraftConsumed = onDraftConsumed,
                        onSaveToNotebook = onSaveToNotebook,
                        onAddPendingUri = onAddAttachment,
                        onRemovePending = onRemoveAttachment,
                        onAttachmentAction = onAskAboutAttachment,
                        onSetImageSettings = onImageSettings,
                        onGenerateImage = onGenerateImage,
                        onEnhancePrompt = onEnhancePrompt,
                        imageCatalog = catalog,
                        useAiServer = data.useAiServer,
                        imageModel = data.imageModel ?: "black-forest-labs/flux.2-klein-4b",
                        imageSize = data.imageSize ?: "1024x1024",
                        imageProvider = data.imageProvider ?: "kodikrouter",
                        lastImagePrompt = data.lastImagePrompt,
                        imagePreview = imagePreview,
                        onClearImagePreview = onClearImagePreview,
                        aiServer = aiServer,
                        onWakeAiServer = onWakeAiServer,
                        onRefreshAiServer = onRefreshAiServer,
                        onNewChatInProject = { onNewChat(chatProjectId(data, chat.chatId)) },
                        onRenameChat = onRenameCurrent,
                        onMoveChat = { projectId -> chat.chatId?.let { onMoveChat(it, projectId) } },
                        onClearChat = onClearCurrent,
                        onDeleteChat = onDeleteCurrent,
                    )
                }
                // The calendar receives only the notes list and the add-note callback.
                Pages.CALENDAR -> CalendarPage(notes = data.notes, onAddNote = onAddNote)
                Pages.NOTEBOOK -> NotebookPage(
                    data = data,
                    onCreateNote = onCreateNote,
                    onCreateNoteImage = onCreateNoteImage,
                    onUpdateNote = onUpdateNote,
                    onDeleteNote = onDeleteNote,
                    onSetNoteColor = onNoteColor,
                    onSetNotesSort = onNotesSort,
                    onAskFromNotebook = onAskFromNotebook,
                    onDraftFromNotebook = onDraftFromNotebook,
                )
                // The messages page takes no app state or callbacks.
                Pages.MESSAGES -> MessagesPage()
                // The chat, note and project counts are list sizes read from `data` on each
                // recomposition.
                Pages.SETTINGS -> SettingsPage(
                    chats = data.chats.size,
                    notes = data.notes.size,
                    projects = data.projects.size,
                    customLangs = data.customLangs,
                    imageModel = data.imageModel,
                    imageSize = data.imageSize,
                    useAiServer = data.useAiServer,
                    onUseAiServer = onUseAiServer,
                    aiServer = aiServer,
                    onWakeAiServer = onWakeAiServer,
                    onRefreshAiServer = onRefreshAiServer,
                    onAddLang = onAddLang,
                    onRemoveLang = onRemoveLang,
                    onImageSettings = onImageSettings,
                )
            }
        }
    }
}
