/*
 * One chat message: the user's text or the assistant's markdown (headings, lists, quotes, tables
 * and highlighted code blocks with a copy tool), its image attachments, and its state: streaming,
 * or failed with a retry.
 */
package ru.daltatec.karman.ui.chat

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import ru.daltatec.karman.data.Attachment
import ru.daltatec.karman.ui.Role
import ru.daltatec.karman.ui.UiMessage
import ru.daltatec.karman.ui.chat.block.copyToClipboard
import ru.daltatec.karman.ui.chat.code.CodeColors
import ru.daltatec.karman.ui.chat.code.LangSpec
import ru.daltatec.karman.ui.chat.markdown.MarkdownParser
import ru.daltatec.karman.ui.chat.markdown.MdBlock

/**
 * Every call to highlight takes its keyword, string and comment colours from this one CodeColors.
 */
private val CODE_COLORS = CodeColors(Color(0xFF569CD6), Color(0xFFCE9178), Color(0xFF6A9955), Color(0xFFB5CEA8))

/** Languages known without settings; custom ones of the same name come first. */
internal val BUILTIN_LANGS = listOf(
    LangSpec("kotlin", "kt", setOf("fun", "val", "var", "class", "object", "if", "else", "when", "return", "for", "while", "import", "package")),
    LangSpec("java", "java", setOf("class", "public", "private", "static", "void", "int", "new", "return", "if", "else", "for", "while", "import")),
    LangSpec("python", "py", setOf("def", "class", "return", "if", "elif", "else", "for", "while", "import", "from", "in", "None", "True", "False"), listOf("#"), null),
    LangSpec("javascript", "js", setOf("function", "const", "let", "var", "return", "if", "else", "for", "while", "new", "class")),
)

/**
 * Shows the message text by role, then each attachment in order, then at most one action button
 * below.
 */
@Composable
fun MessageBubble(
    msg: UiMessage,
    onSaveToNotebook: () -> Unit,
    onRetry: () -> Unit,
    customLangs: List<LangSpec>,
    onAskAboutAttachment: (Attachment) -> Unit,
    onGenerateImage: (String) -> Unit,
) {
    val user = msg.role == Role.USER
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .background(if (user) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
            .padding(10.dp),
    ) {
        // The order of the branches matters. User text is shown as typed and never parsed as
        // markdown. A streaming reply with no text yet shows an ellipsis. Once the first chunk
        // arrives, the text goes through Markdown, with custom languages first, so firstOrNull
        // there picks a custom spec over a builtin one with the same name or extension.
        when {
            user -> Text(msg.text)
            msg.isStreaming && msg.text.isEmpty() -> Text("…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> Markdown(msg.text, customLangs + BUILTIN_LANGS)
        }
        msg.attachments.forEach { att ->
            if (att.kind == "image") {
                // Keyed by path, so the file is decoded once, not on every recomposition.
                // decodeFile gives null for a missing or unreadable file. Then the image is
                // skipped but its buttons still show.
                val bmp = remember(att.path) { BitmapFactory.decodeFile(att.path)?.asImageBitmap() }
                if (bmp != null) Image(bmp, att.displayName, Modifier.heightIn(max = 240.dp).padding(top = 6.dp))
                Row {
                    TextButton(onClick = { onAskAboutAttachment(att) }) { Text("Что на картинке?") }
                    // The second button appears only for attachments that carry a prompt, and it
                    // sends that prompt again.
                    att.prompt?.let { p -> TextButton(onClick = { onGenerateImage(p) }) { Text("Ещё вариант") } }
                }
            } else {
                Text("📎 ${att.displayName}", Modifier.clickable { onAskAboutAttachment(att) })
            }
        }
        // An error takes precedence and offers a retry. Only a finished assistant message without
        // an error gets the notebook button. A user message without an error gets no button.
        if (msg.isError) TextButton(onClick = onRetry) { Text("Повторить ответ") }
        else if (!user && !msg.isStreaming) TextButton(onClick = onSaveToNotebook) { Text("В блокнот") }
    }
}

/**
 * Parses the text again on each recomposition and turns each block into plain composables.
 */
@Composable
private fun Markdown(text: String, langs: List<LangSpec>) {
    val context = LocalContext.current
    // Headings of level 1 and 2 use titleMedium and deeper ones use titleSmall. Numbered items are
    // labelled by their position in the list, starting at 1.
    for (block in MarkdownParser.parse(text)) when (block) {
        is MdBlock.Heading -> Text(block.text, fontWeight = FontWeight.Bold, style = if (block.level <= 2) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall)
        is MdBlock.Paragraph -> Text(block.text)
        is MdBlock.Bullets -> block.items.forEach { Text("• $it") }
        is MdBlock.Numbers -> block.items.forEachIndexed { i, it -> Text("${i + 1}. $it") }
        is MdBlock.Quote -> Text("▍" + block.text, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Rule is a single object, so it is matched by value, without is.
        MdBlock.Rule -> HorizontalDivider(Modifier.padding(vertical = 6.dp))
        is MdBlock.Table -> Column(Modifier.horizontalScroll(rememberScrollState())) {
            // Cells are joined with a bar and not padded, so columns line up only when cells have
            // equal widths. The scroll keeps long rows from wrapping.
            Text(block.header.joinToString(" │ "), fontWeight = FontWeight.Bold)
            block.rows.forEach { Text(it.joinToString(" │ ")) }
        }
        is MdBlock.Code -> Column(Modifier.fillMaxWidth().padding(vertical = 4.dp).background(Color(0xFF1E1E1E)).padding(8.dp)) {
            Row {
                // A fence with no language label shows "code".
                Text(block.lang.ifBlank { "code" }, Modifier.weight(1f), color = Color.LightGray)
                // Copies the raw code, not the coloured text.
                TextButton(onClick = { copyToClipboard(context, block.code, "Код") }) { Text("Копировать") }
            }
            // The label may be a name or an extension, ignoring case. For example, "KT" matches
            // kotlin through "kt". With no match the spec is null, and the code is shown
            // uncoloured.
            val spec = langs.firstOrNull { it.name.equals(block.lang, true) || it.ext.equals(block.lang, true) }
            Text(highlight(block.code, spec), Modifier.horizontalScroll(rememberScrollState()), fontFamily = FontFamily.Monospace, color = Color(0xFFE0E0E0))
        }
    }
}

/** Colours keywords, strings and comments of [code] by [spec]; without a spec the code stays plain. */
internal fun highlight(code: String, spec: LangSpec?): AnnotatedString = buildAnnotatedString {
    // Each branch below appends one slice of code and moves i past it. Together they cover the
    // code from start to end exactly once.
    if (spec == null) { append(code); return@buildAnnotatedString }
    var i = 0
    while (i < code.length) {
        val rest = code.substring(i)
        // Line comments are checked first, then the block opener, then strings, then words. So in
        // Python, "#" inside a word position still starts a comment.
        val line = spec.lineComments.firstOrNull { rest.startsWith(it) }
        val block = spec.blockComment?.takeIf { rest.startsWith(it.first) }
        val c = code[i]
        when {
            // The comment stops before the newline, or at the end of the code if there is none.
            // The newline itself then goes through the else branch.
            line != null -> { val end = code.indexOf('\n', i).let { if (it < 0) code.length else it }; withStyle(SpanStyle(CODE_COLORS.comment)) { append(code, i, end) }; i = end }
            block != null -> { val end = code.indexOf(block.second, i + block.first.length).let { if (it < 0) code.length else it + block.second.length }; withStyle(SpanStyle(CODE_COLORS.comment)) { append(code, i, end) }; i = end }
            // A backslash skips the next character, so an escaped quote does not end the string.
            // For example, in "a\"b", end steps 1, 3, 4, 5 and stops on the quote at 5, and the
            // slice is 0 until 6. minOf clamps unterminated strings to the end.
            c in spec.strings -> { var end = i + 1; while (end < code.length && code[end] != c) { if (code[end] == '\\') end++; end++ }; end = minOf(end + 1, code.length); withStyle(SpanStyle(CODE_COLORS.string)) { append(code, i, end) }; i = end }
            // A word starts only on a letter or an underscore and then takes digits too. "x1" is
            // one word, while in "1x" the digit goes through the else branch and "x" is a word.
            c.isLetter() || c == '_' -> {
                var end = i; while (end < code.length && (code[end].isLetterOrDigit() || code[end] == '_')) end++
                val word = code.substring(i, end)
                // In case-insensitive mode the word is lowercased, so only lowercase entries in
                // keywords can match.
                val kw = if (spec.caseInsensitive) word.lowercase() in spec.keywords else word in spec.keywords
                if (kw) withStyle(SpanStyle(CODE_COLORS.keyword)) { append(word) } else append(word)
                i = end
            }
            else -> { append(c); i++ }
        }
    }
}
