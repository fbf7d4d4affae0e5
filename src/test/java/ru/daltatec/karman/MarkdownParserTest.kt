package ru.daltatec.karman

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.daltatec.karman.ui.chat.markdown.MarkdownParser
import ru.daltatec.karman.ui.chat.markdown.MdBlock

class MarkdownParserTest {
    @Test fun splitsEveryBlockKind() {
        val md = "## Итог\r\nпервая строка\nвторая\n\n- один\n* два\n1. раз\n2) два\n\n---\n" +
            "> цитата\n> дальше\n| a | b |\n|:---|---:|\n| 1 | 2 |\n\n```kotlin\nval x = 1\n\n```\nконец"
        assertEquals(listOf(
            MdBlock.Heading(2, "Итог"),
            MdBlock.Paragraph("первая строка вторая"),
            MdBlock.Bullets(listOf("один", "два")),
            MdBlock.Numbers(listOf("раз", "два")),
            MdBlock.Rule,
            MdBlock.Quote("цитата дальше"),
            MdBlock.Table(listOf("a", "b"), listOf(listOf("1", "2"))),
            MdBlock.Code("kotlin", "val x = 1"),
            MdBlock.Paragraph("конец"),
        ), MarkdownParser.parse(md))
    }

    @Test fun unclosedFenceRunsToTheEnd() {
        assertEquals(listOf(MdBlock.Paragraph("текст"), MdBlock.Code("", "a\n# не заголовок")),
            MarkdownParser.parse("текст\n```\na\n# не заголовок"))
    }

    @Test fun listKindSwitchKeepsBothLists() {
        assertEquals(listOf(MdBlock.Numbers(listOf("шаг")), MdBlock.Bullets(listOf("деталь")), MdBlock.Numbers(listOf("ещё"))),
            MarkdownParser.parse("1. шаг\n   - деталь\n2. ещё"))
    }
}
