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

// Shared composable lambdas used by NotebookPage; names are referenced by the compiled page code.
internal object `ComposableSingletons$NotebookPageKt` {
    /**
     * The RowScope receiver lets this serve as the whole content of a Button or TextButton, whose
     * content parameter has that type.
     */
    internal val `lambda$-1114578812`: @Composable RowScope.() -> Unit = {
        Text(text = "⋮")
    }
    /**
     * The full-width plus sign is part of the string, so the label shows an icon-like prefix
     * without a separate Icon.
     */
    internal val `lambda$-2062330706`: @Composable RowScope.() -> Unit = {
        Text(text = "＋ Создать")
    }
    /**
     * Having no receiver, this and similar values fit slots that are not Row-scoped, such as
     * DropdownMenuItem text.
     */
    internal val `lambda$-81139565`: @Composable () -> Unit = {
        Text(text = "📝 Текст")
    }
    internal val `lambda$234655228`: @Composable () -> Unit = {
        Text(text = "☑ Список")
    }
    internal val `lambda$1864621083`: @Composable () -> Unit = {
        Text(text = "🖼 Картинка")
    }
    internal val `lambda$-8188308`: @Composable () -> Unit = {
        Text(text = "Картинка в блокнот")
    }
    internal val `lambda$1571577592`: @Composable RowScope.() -> Unit = {
        Text(text = "🖼 Фото из галереи")
    }
    internal val `lambda$-102857887`: @Composable RowScope.() -> Unit = {
        Text(text = "📷 Камера")
    }
    internal val `lambda$629317568`: @Composable RowScope.() -> Unit = {
        Text(text = "📄 Файл")
    }
    internal val `lambda$-878155181`: @Composable RowScope.() -> Unit = {
        Text(text = "Отмена")
    }

    internal val `lambda$-1754996473`: @Composable RowScope.() -> Unit = {
        Text(text = "⋯")
    }
    internal val `lambda$-1069937809`: @Composable () -> Unit = {
        Text(text = "Открыть")
    }
    internal val `lambda$-3120410`: @Composable () -> Unit = {
        Text(text = "Копировать")
    }
    internal val `lambda$-914000153`: @Composable () -> Unit = {
        Text(text = "Спросить в чате")
    }
    internal val `lambda$-1824879896`: @Composable () -> Unit = {
        Text(text = "В поле чата")
    }
    internal val `lambda$1559207657`: @Composable () -> Unit = {
        Text(text = "Удалить")
    }

    internal val `lambda$-954584098`: @Composable RowScope.() -> Unit = {
        Text(text = "‹ Блокнот")
    }
    internal val `lambda$492275544`: @Composable RowScope.() -> Unit = {
        Text(text = "⋯")
    }
    internal val `lambda$1177334208`: @Composable () -> Unit = {
        Text(text = "Дата начала")
    }
    internal val `lambda$-2050815689`: @Composable () -> Unit = {
        Text(text = "Дата окончания")
    }
    internal val `lambda$1333271864`: @Composable () -> Unit = {
        Text(text = "Сбросить даты")
    }
    /**
     * The same text appears in an earlier menu value, but the two are separate instances, so
     * rewording one leaves the other unchanged.
     */
    internal val `lambda$422392121`: @Composable () -> Unit = {
        Text(text = "Спросить в чате")
    }
    internal val `lambda$-488487622`: @Composable () -> Unit = {
        Text(text = "Удалить")
    }
    internal val `lambda$-790935291`: @Composable () -> Unit = {
        Text(text = "Название")
    }
    /**
     * This is the only value that styles its Text. Typography and color are read from
     * MaterialTheme during composition, so they follow the current theme, and the 10.dp top
     * padding spaces it from content above.
     */
    internal val `lambda$-301726669`: @Composable () -> Unit = {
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
    internal val `lambda$-329044852`: @Composable RowScope.() -> Unit = {
        Text(text = "В поле чата")
    }
    internal val `lambda$447688327`: @Composable RowScope.() -> Unit = {
        Text(text = "Готово")
    }
    internal val `lambda$-874044365`: @Composable RowScope.() -> Unit = {
        Text(text = "×")
    }
    internal val `lambda$-1436572064`: @Composable () -> Unit = {
        Text(text = "Новый пункт")
    }
    internal val `lambda$-596681507`: @Composable RowScope.() -> Unit = {
        Text(text = "＋")
    }
    /**
     * Placeholder hinting at a year-month-day pattern. It only displays text and does not parse or
     * check input.
     */
    internal val `lambda$1608341747`: @Composable () -> Unit = {
        Text(text = "ГГГГ-ММ-ДД")
    }
    /**
     * Renders text only; which date gets set depends on the onClick of the enclosing button.
     */
    internal val `lambda$1939102412`: @Composable RowScope.() -> Unit = {
        Text(text = "сегодня")
    }
    internal val `lambda$1431233461`: @Composable RowScope.() -> Unit = {
        Text(text = "завтра")
    }
    internal val `lambda$1617676555`: @Composable RowScope.() -> Unit = {
        Text(text = "ОК")
    }
    internal val `lambda$407875877`: @Composable RowScope.() -> Unit = {
        Text(text = "Очистить")
    }
    /**
     * A separate Cancel label exists earlier, so changing this wording does not change that one.
     */
    internal val `lambda$1468984462`: @Composable RowScope.() -> Unit = {
        Text(text = "Отмена")
    }
}
