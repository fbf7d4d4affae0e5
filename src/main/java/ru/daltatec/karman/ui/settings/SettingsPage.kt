/*
 * Draws a scrollable settings screen: read-only app and storage facts, note colour swatches, image
 * model and size pickers, home GPU server status, custom highlighting languages and a roadmap
 * text. The screen keeps no settings of its own: every choice goes out through a callback, and the
 * marks and status shown only change once the caller passes new parameters back in. The only local
 * state is whether the add-language dialog is open, and that dialog gives its three text fields to
 * `onAddLang` when it is confirmed.
 */
package ru.daltatec.karman.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.daltatec.karman.data.CustomLang
import ru.daltatec.karman.ui.AiServerState

/**
 * Label and colour pairs; only the colour value is used here, passed to `Color` as one swatch
 * each, and the labels are not shown.
 */
private val NOTE_COLORS = listOf(
    "красный" to 0xFFE57373L,
    "оранжевый" to 0xFFFFB74DL,
    "жёлтый" to 0xFFFFD54FL,
    "зелёный" to 0xFF81C784L,
    "бирюзовый" to 0xFF4DB6ACL,
    "синий" to 0xFF64B5F6L,
    "фиолетовый" to 0xFFBA68C8L,
    "серый" to 0xFF90A4AEL,
)

/**
 * Pairs of model id and display label; the first entry is the model treated as selected when
 * `imageModel` is null.
 */
private val IMAGE_MODELS = listOf(
    "black-forest-labs/flux.2-klein-4b" to "FLUX klein · \$0,014 · без текста",
    "google/gemini-2.5-flash-image" to "Gemini 2.5 flash · \$0,039",
    "black-forest-labs/flux.2-pro" to "FLUX pro · \$0,045",
    "google/gemini-3.1-flash-image" to "Gemini 3.1 flash · \$0,101",
    "openai/gpt-image-1" to "GPT Image 1 · \$0,167 · текст",
)

/**
 * Size choices, drawn in this order as a row of buttons.
 */
private val IMAGE_SIZES = listOf("512x512", "1024x1024", "1024x1536", "1536x1024")

/**
 * Stateless apart from `showAddLang`, so every check mark reflects the parameters, and a tap has
 * no visible effect until the caller recomposes with updated values.
 */
@Composable
fun SettingsPage(
    chats: Int,
    notes: Int,
    projects: Int,
    customLangs: List<CustomLang>,
    imageModel: String?,
    imageSize: String?,
    useAiServer: Boolean,
    onUseAiServer: (Boolean) -> Unit,
    aiServer: AiServerState,
    onWakeAiServer: () -> Unit,
    onRefreshAiServer: () -> Unit,
    onAddLang: (String, String, String) -> Unit,
    onRemoveLang: (String) -> Unit,
    onImageSettings: (String?, String?) -> Unit,
) {
    // `rememberSaveable` keeps the dialog open across activity recreation such as rotation.
    var showAddLang by rememberSaveable { mutableStateOf(false) }

    // Scroll comes before padding, so the 16.dp padding scrolls with the content rather than
    // staying fixed at the edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Настройки", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)

        SettingRow("Приложение", "Секретарь")
        SettingRow("Версия", "0.12.0")
        SettingRow("Пакет", "ru.daltatec.karman")
        SettingRow(
            "Гейтвей",
            "https://dl.example".ifBlank { "не задан при сборке" },
        )
        // The counts are shown as given, with no formatting or pluralisation.
        SettingRow("Хранилище", "чатов: $chats · заметок: $notes · проектов: $projects")

        HorizontalDivider()
        Text("Цвета заметок", style = MaterialTheme.typography.titleSmall)
        Text(
            "Цвет помечает заметку в списке (как в ColorNote). Дата заметки определяет, " +
                "в какой день она попадёт в «Дела на день» календаря.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // These swatches are display only; they have no click handler and no selected state.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            NOTE_COLORS.forEach { (_, argb) ->
                Box(
                    Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(Color(argb)),
                )
            }
        }

        HorizontalDivider()
        Text("Картинки", style = MaterialTheme.typography.titleSmall)
        Text(
            "Модель по умолчанию (дешёвая — FLUX klein; текст на картинке лучше у Gemini/GPT) и размер. " +
                "Можно менять и из чата: «нарисуй … модель gemini».",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Resolves a null model to the first listed id, so the check mark and the size buttons
        // always have a concrete model to use.
        val selModel = imageModel ?: IMAGE_MODELS.first().first
        // A model tap sends the new id with the current `imageSize` unchanged, which may still be
        // null, so choosing a model never forces a size.
        IMAGE_MODELS.forEach { (id, label) ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onImageSettings(id, imageSize) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(if (id == selModel) "✓ " else "  ", color = MaterialTheme.colorScheme.primary)
                Text(label, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Sends the negated current flag; the mark flips only when the caller passes the new
        // `useAiServer` back.
        Row(
            Modifier.fillMaxWidth().clickable { onUseAiServer(!useAiServer) }.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Three spaces here against two in the model rows, so the label columns line up
            // differently.
            Text(if (useAiServer) "✓ " else "   ", color = MaterialTheme.colorScheme.primary)
            Text(
                "Разрешить ai-server .100 (локально, бесплатно; нужен ComfyUI)",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        HorizontalDivider()
        Text("Домашний .100 (GPU)", style = MaterialTheme.typography.titleSmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Order matters: `busy` is checked first, so a busy server shows "waking" even if
            // `awake` is already known. `awake` is nullable, and null falls through to "unknown".
            // For example, busy=false with awake=null gives the unknown text.
            val st = when {
                aiServer.busy -> "🖥 состояние: бужу…"
                aiServer.awake == true -> "🖥 состояние: бодр"
                aiServer.awake == false -> "🖥 состояние: спит (S3)"
                else -> "🖥 состояние: неизвестно"
            }
            // Only a known-asleep server (`awake == false`) is dimmed; unknown and awake both use
            // the primary colour.
            Text(
                st,
                modifier = Modifier.weight(1f),
                color = if (aiServer.awake == false) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
            // Both actions are disabled while `busy` is true, so a second check or wake cannot
            // start during one already running.
            TextButton(onClick = onRefreshAiServer, enabled = !aiServer.busy) { Text("Проверить") }
            TextButton(onClick = onWakeAiServer, enabled = !aiServer.busy) { Text("Разбудить") }
        }
        // Shown only when a message is present; `failed` picks the error colour, otherwise
        // primary.
        aiServer.message?.let {
            Text(
                it,
                color = if (aiServer.failed)
                    MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Text(
            "Спит через 30 мин простоя. Пробуждение — WoL с домашнего шлюза, ~20 с " +
                "(цепочка телефон → vds → moscow → lan-gw).",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Falls back to "1024x1024" for the check mark only; the null `imageSize` itself is
            // not written back until a button is pressed.
            val cur = imageSize ?: "1024x1024"
            // A size tap sends the resolved `selModel`, never a null model. For example, with
            // imageModel=null, tapping "512x512" calls onImageSettings(first model id, "512x512").
            IMAGE_SIZES.forEach { s ->
                TextButton(onClick = { onImageSettings(selModel, s) }) {
                    val sel = s == cur
                    Text(
                        if (sel) "✓ $s" else s,
                        color = if (sel) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        HorizontalDivider()
        Text("Свои языки и подсветка", style = MaterialTheme.typography.titleSmall)
        Text(
            "Добавьте язык: имя (как в ```блоке), расширение файла и ключевые слова через запятую. " +
                "Такой блок получит подсветку и правильное расширение при сохранении.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // An empty list shows a placeholder line instead of rows.
        if (customLangs.isEmpty()) {
            Text(
                "Пока не добавлено ни одного своего языка.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            customLangs.forEach { l ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("${l.name} → .${l.ext}", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    // Removal is requested by language name, so the caller identifies languages by
                    // `name`.
                    TextButton(onClick = { onRemoveLang(l.name) }) { Text("Удалить") }
                }
            }
        }
        TextButton(onClick = { showAddLang = true }) { Text("Добавить язык…") }

        HorizontalDivider()
        Text("Что дальше", style = MaterialTheme.typography.titleSmall)
        Text(
            "• Меню таблиц и код-блоков: полный экран, копировать, сохранить в файл, в блокнот.\n" +
                "• Стоимость ответа и месячный счётчик (данные уже пишутся в аудит).\n" +
                "• Чтение календаря и уведомлений (этапы M1–M2).",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // Placed outside the scrolling Column, so the dialog is not part of the scrolled content.
    if (showAddLang) {
        // `onAdd` closes the dialog before forwarding the values, so a later recomposition from
        // the caller finds `showAddLang` already false.
        AddLangDialog(
            onDismiss = { showAddLang = false },
            onAdd = { n, e, k -> showAddLang = false; onAddLang(n, e, k) },
        )
    }
}

/**
 * Collects a name, an extension and comma-separated keywords; nothing is trimmed or split here,
 * and the raw strings go to `onAdd`.
 */
@Composable
private fun AddLangDialog(onDismiss: () -> Unit, onAdd: (String, String, String) -> Unit) {
    // Plain `remember`, so the typed values start empty each time the dialog enters composition.
    var name by remember { mutableStateOf("") }
    var ext by remember { mutableStateOf("") }
    var keywords by remember { mutableStateOf("") }
    // Confirm does nothing unless both name and extension are non-blank, and the dialog then stays
    // open. Keywords may be empty. For example, name "zig" with a blank extension is ignored.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Добавить язык") },
        text = {
            Column {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Имя (как в ```)") }, singleLine = true)
                OutlinedTextField(value = ext, onValueChange = { ext = it }, label = { Text("Расширение (без точки)") }, singleLine = true)
                OutlinedTextField(value = keywords, onValueChange = { keywords = it }, label = { Text("Ключевые слова, через запятую") }, minLines = 2)
            }
        },
        confirmButton = {
            TextButton(onClick = { if (name.isNotBlank() && ext.isNotBlank()) onAdd(name, ext, keywords) }) { Text("Добавить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}

/**
 * Splits the width 1 : 1.4 between label and value, so the label gets 1/2.4, about 42%, and long
 * values wrap inside the remaining 58%.
 */
@Composable
private fun SettingRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, modifier = Modifier.weight(1.4f), style = MaterialTheme.typography.bodyMedium)
    }
}
