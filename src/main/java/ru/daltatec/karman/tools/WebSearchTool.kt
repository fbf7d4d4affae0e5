/*
 * Exposes a web search as a tool whose execute reads a query and a result count from JSON
 * arguments, asks the gateway for hits and turns them into one text report. With no hits it
 * returns the gateway's direct answer instead, or an error string if that call throws. Otherwise
 * it reads page text for up to two hit URLs and appends it after a numbered list of titles, URLs
 * and snippets.
 */
package ru.daltatec.karman.tools

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

import ru.daltatec.karman.net.GatewayClient

/**
 * Поиск в интернете с извлечением текста главных источников.
 */
class WebSearchTool(
    private val gateway: GatewayClient,
) : Tool {

    override val name = "web_search"
    override val description =
        "Поиск в интернете (Google, сервер «Кармана»). Возвращает заголовки, " +
        "ссылки, сниппеты и текст главного источника — обычно этого " +
        "достаточно, чтобы ответить. Вызывай ОДИН раз; второй — только если " +
        "нужен совсем другой запрос."
    override val tier: ToolTier = ToolTier.AUTO

    /**
     * JSON Schema for the arguments: query is required, max is optional.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {
            put("query", buildJsonObject {
                put("type", "string")
                put("description", "Поисковый запрос, по-русски")
            })
            put("max", buildJsonObject {
                put("type", "integer")
                put("description", "Сколько результатов вернуть, 1–8 (по умолчанию 5)")
            })
        })
        put("required", buildJsonArray { add("query") })
    }

    override suspend fun execute(arguments: JsonObject): String {
        val query = arguments["query"]?.jsonPrimitive?.contentOrNull?.trim()
        if (query.isNullOrEmpty()) return "ОШИБКА: не передан query"
        // A missing or non-integer max becomes 5, then it is clamped, so 20 becomes 8 and 0
        // becomes 1.
        val max = (arguments["max"]?.jsonPrimitive?.intOrNull ?: 5).coerceIn(1, 8)

        val hits = gateway.searchHits(query, max)
        // Нет результатов → fallback на webAnswer; при его сбое — сообщение об ошибке.
        if (hits.isEmpty()) {
            return runCatching { gateway.webAnswer(query) }.getOrElse {
                "ОШИБКА: поиск не дал результатов (${it.message})."
            }
        }

        // Текст не более двух источников из первых четырёх результатов.
        // Остальные — только сниппеты.
        val primaries = mutableListOf<Pair<String, String>>()
        for (h in hits.take(4)) {
            // Hits without a URL are skipped before the size check, and the loop stops once two
            // texts are kept, so at most four pages are read.
            val u = h.url ?: continue
            if (primaries.size >= 2) break
            // A failed read becomes empty text, which the length filter then drops, so one broken
            // page does not fail the whole search.
            val text = runCatching { gateway.readUrl(u, 2500) }.getOrNull() ?: ""
            if (text.length > 400) primaries.add(u to text)   // короткие это шлак/заглушки
        }

        return buildString {
            append("Поиск (Google):\n")
            // Every hit is listed, numbered from 1, and missing fields print as blanks.
            hits.forEachIndexed { i, h ->
                append("\n${i + 1}. ${h.title ?: ""}\n   ${h.url ?: ""}\n   ${h.snippet ?: ""}")
            }
            // Source numbers count the kept texts, not hit positions, so source 1 may come from
            // hit 3.
            primaries.forEachIndexed { i, (url, text) ->
                append("\n\nТекст источника ${i + 1} ($url):\n")
                append(text)
            }
        }
    }
}
