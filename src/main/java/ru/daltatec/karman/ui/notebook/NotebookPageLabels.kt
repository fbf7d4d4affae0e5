/*
 * Supplies fixed labels for the notebook screen as prebuilt composable lambdas held in one
 * stateless object, each emitting a single Text. Values typed RowScope.() -> Unit match button
 * content slots, which lay children out in a Row. Plain () -> Unit values match slots such as menu
 * item text, field labels and placeholders. Reading a value returns the same lambda instance every
 * time.
 */
package ru.daltatec.karman.ui.notebook

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas for the labels of NotebookPage.
internal object NotebookPageLabels {
    /**
     * The RowScope receiver lets this serve as the whole content of a Button or TextButton, whose
     * content parameter has that type.
     */
    internal val overflowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "⋮")
    }
    /**
     * The full-width plus sign is part of the string, so the label shows an icon-like prefix
     * without a separate Icon.
     */
    internal val createLabel: @Composable RowScope.() -> Unit = {
        Text(text = "＋ Создать")
    }
    /**
     * Having no receiver, this and similar values fit slots that are not Row-scoped, such as
     * DropdownMenuItem text.
     */
    internal val textNoteLabel: @Composable () -> Unit = {
        Text(text = "📝 Текст")
    }
    internal val listNoteLabel: @Composable () -> Unit = {
        Text(text = "☑ Список")
    }
    internal val imageNoteLabel: @Composable () -> Unit = {
        Text(text = "🖼 Картинка")
    }
    internal val imageSourceTitle: @Composable () -> Unit = {
        Text(text = "Картинка в блокнот")
    }
    internal val galleryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "🖼 Фото из галереи")
    }
    internal val cameraLabel: @Composable RowScope.() -> Unit = {
        Text(text = "📷 Камера")
    }
    internal val fileLabel: @Composable RowScope.() -> Unit = {
        Text(text = "📄 Файл")
    }
    internal val imageSourceCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Отмена")
    }

    internal val cardMenuLabel: @Composable RowScope.() -> Unit = {
        Text(text = "⋯")
    }
    internal val openLabel: @Composable () -> Unit = {
        Text(text = "Открыть")
    }
    internal val copyLabel: @Composable () -> Unit = {
        Text(text = "Копировать")
    }
    internal val askInChatLabel: @Composable () -> Unit = {
        Text(text = "Спросить в чате")
    }
    internal val toChatInputLabel: @Composable () -> Unit = {
        Text(text = "В поле чата")
    }
    internal val deleteLabel: @Composable () -> Unit = {
        Text(text = "Удалить")
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = "‹ Блокнот")
    }
    internal val editorMenuLabel: @Composable RowScope.() -> Unit = {
        Text(text = "⋯")
    }
    internal val startDateLabel: @Composable () -> Unit = {
        Text(text = "Дата начала")
    }
    internal val endDateLabel: @Composable () -> Unit = {
        Text(text = "Дата окончания")
    }
    internal val resetDatesLabel: @Composable () -> Unit = {
        Text(text = "Сбросить даты")
    }
    /**
     * The same text appears in an earlier menu value, but the two are separate instances, so
     * rewording one leaves the other unchanged.
     */
    internal val editorAskInChatLabel: @Composable () -> Unit = {
        Text(text = "Спросить в чате")
    }
    internal val editorDeleteLabel: @Composable () -> Unit = {
        Text(text = "Удалить")
    }
    internal val titleFieldLabel: @Composable () -> Unit = {
        Text(text = "Название")
    }
    /**
     * This is the only value that styles its Text. Typography and color are read from
     * MaterialTheme during composition, so they follow the current theme, and the 10.dp top
     * padding spaces it from content above.
     */
    internal val previewHeader: @Composable () -> Unit = {
        Text(
            text = "Предпросмотр",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 10.dp)
        )
    }
    /**
     * The wording repeats an earlier plain value, but the RowScope receiver here lets it fill a
     * button instead.
     */
    internal val toChatInputButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "В поле чата")
    }
    internal val doneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Готово")
    }
    internal val removeItemLabel: @Composable RowScope.() -> Unit = {
        Text(text = "×")
    }
    internal val newItemPlaceholder: @Composable () -> Unit = {
        Text(text = "Новый пункт")
    }
    internal val addItemLabel: @Composable RowScope.() -> Unit = {
        Text(text = "＋")
    }
    /**
     * Placeholder hinting at a year-month-day pattern. It only displays text and does not parse or
     * check input.
     */
    internal val datePlaceholder: @Composable () -> Unit = {
        Text(text = "ГГГГ-ММ-ДД")
    }
    /**
     * Renders text only; which date gets set depends on the onClick of the enclosing button.
     */
    internal val todayLabel: @Composable RowScope.() -> Unit = {
        Text(text = "сегодня")
    }
    internal val tomorrowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "завтра")
    }
    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ОК")
    }
    internal val clearDateLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Очистить")
    }
    /**
     * A separate Cancel label exists earlier, so changing this wording does not change that one.
     */
    internal val dateCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Отмена")
    }
}
