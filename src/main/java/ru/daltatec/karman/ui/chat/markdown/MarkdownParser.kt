package ru.daltatec.karman.ui.chat.markdown

/**
 * Parses a markdown subset into [MdBlock]s. Inline formatting is not handled
 * here; block text is kept raw.
 *
 * An unclosed fence never throws; it runs to the end of the input.
 */
object MarkdownParser {

    private val HEADING = Regex("^(#{1,6})\\s+(.*)$")
    private val BULLET = Regex("^\\s*[-*+]\\s+(.*)$")
    private val NUMBERED = Regex("^\\s*(\\d+)[.)]\\s+(.*)$")
    private val QUOTE = Regex("^\\s*>\\s?(.*)$")
    private val FENCE = Regex("^\\s*```\\s*([\\w+#.-]*)\\s*$")
    private val FENCE_CLOSE = Regex("^\\s*```\\s*$")
    private val RULE = Regex("^\\s*([-*_])(\\s*\\1){2,}\\s*$")
    private val TABLE_SEP = Regex("^\\s*\\|?\\s*:?-{3,}:?\\s*(\\|\\s*:?-{3,}:?\\s*)*\\|?\\s*$")

    fun parse(raw: String): List<MdBlock> {
        val lines = raw.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        val out = mutableListOf<MdBlock>()

        val para = mutableListOf<String>()
        var bullets: MutableList<String>? = null
        var numbers: MutableList<String>? = null

        fun flushPara() {
            if (para.isNotEmpty()) {
                out += MdBlock.Paragraph(para.joinToString(" ").trim())
                para.clear()
            }
        }
        fun flushLists() {
            bullets?.let { if (it.isNotEmpty()) out += MdBlock.Bullets(it.toList()) }
            numbers?.let { if (it.isNotEmpty()) out += MdBlock.Numbers(it.toList()) }
            bullets = null
            numbers = null
        }
        fun flushAll() { flushPara(); flushLists() }

        var i = 0
        while (i < lines.size) {
            val line = lines[i]

            // fenced block: run until a closing fence (or end of input)
            FENCE.matchEntire(line)?.let { open ->
                flushAll()
                val lang = open.groupValues[1]
                val body = StringBuilder()
                i++
                while (i < lines.size && !FENCE_CLOSE.matches(lines[i])) {
                    body.append(lines[i]).append('\n')
                    i++
                }
                out += MdBlock.Code(lang, body.toString().trimEnd('\n'))
                i++ // skip closing fence
                continue
            }

            if (line.trim().isEmpty()) {
                flushAll(); i++; continue
            }

            if (RULE.matches(line)) {
                flushAll(); out += MdBlock.Rule; i++; continue
            }

            HEADING.matchEntire(line.trim())?.let { h ->
                flushAll()
                out += MdBlock.Heading(h.groupValues[1].length, h.groupValues[2].trim())
                i++; continue
            }

            // table: header | sep | rows...
            if (line.contains('|') && i + 1 < lines.size && TABLE_SEP.matches(lines[i + 1])) {
                flushAll()
                val header = splitRow(line)
                i += 2
                val rows = mutableListOf<List<String>>()
                while (i < lines.size && lines[i].contains('|') && lines[i].isNotBlank()) {
                    rows += splitRow(lines[i]); i++
                }
                out += MdBlock.Table(header, rows)
                continue
            }

            BULLET.matchEntire(line)?.let {
                flushPara()
                if (numbers != null) flushLists()
                (bullets ?: mutableListOf<String>().also { b -> bullets = b }) += it.groupValues[1].trim()
                i++; continue
            }
            NUMBERED.matchEntire(line)?.let {
                flushPara()
                if (bullets != null) flushLists()
                (numbers ?: mutableListOf<String>().also { n -> numbers = n }) += it.groupValues[2].trim()
                i++; continue
            }

            QUOTE.matchEntire(line)?.let {
                flushAll()
                val qLines = mutableListOf(it.groupValues[1])
                i++
                while (i < lines.size) {
                    val q = QUOTE.matchEntire(lines[i])
                    if (q != null) { qLines += q.groupValues[1]; i++ } else break
                }
                out += MdBlock.Quote(qLines.joinToString(" ").trim())
                continue
            }

            // plain text: accumulate contiguous lines into one paragraph
            flushLists()
            para += line.trim()
            i++
        }
        flushAll()
        return out
    }

    private fun splitRow(line: String): List<String> =
        line.trim().trim('|').split('|').map { it.trim() }
}
