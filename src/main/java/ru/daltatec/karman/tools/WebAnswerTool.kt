/*
 * Answers a query through GatewayClient.webAnswer. When that fails with IOException, it falls back
 * to GatewayClient.webSearch and prefixes that output with a notice carrying the first failure's
 * message. Exception types other than IOException from webAnswer are not caught and propagate to
 * the caller. Either way, the resulting string goes straight back to the model.
 */
package ru.daltatec.karman.tools

import java.io.IOException

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

import ru.daltatec.karman.net.GatewayClient

/**
 * web_answer — краткий ответ из интернета со ссылками на источники, через шлюз.
 *
 * Фолбэк: если основной ответ падает с IOException, инструмент откатывается
 * на обычный поиск шлюза и возвращает его выдачу с явной пометкой.
 */
class WebAnswerTool(private val gateway: GatewayClient) : Tool {
    override val name = "web_answer"
    override val tier = ToolTier.AUTO
    override val description =
        "Актуальная информация из интернета: погода, новости, курсы, цены, документы " +
            "и приказы, всё, что могло измениться после обучения модели. Возвращает " +
            "краткий ответ со ссылками на источники. Вызывай ОДИН раз с точным запросом " +
            "— повторные вызовы не нужны."
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("query") {
                put("type", "string")
                put(
                    "description",
                    "Точный вопрос или поисковый запрос, по-русски",
                )
            }
        }
        putJsonArray("required") { add("query") }
    }

    override suspend fun execute(arguments: JsonObject): String {
        // A missing, null or whitespace-only query returns the error string without calling the
        // gateway.
        val query = arguments["query"]?.jsonPrimitive?.contentOrNull?.trim()
        if (query.isNullOrEmpty()) return "ОШИБКА: не передан query"
        return try {
            gateway.webAnswer(query)
        } catch (e: IOException) {
            // Основной ответ недоступен: берём сырую выдачу поиска и отдаём с пометкой.
            // Не вышло и это — пробрасываем первичное исключение (ToolRegistry
            // превратит его в строку ошибки).
            val raw = runCatching { gateway.webSearch(query, 5) }.getOrNull()
            // A null or blank fallback result rethrows the original IOException, so the reported
            // error describes the webAnswer failure rather than webSearch.
            if (raw.isNullOrBlank()) throw e
            "Основной поиск недоступен (${e.message}).\nРезервный поиск:\n\n$raw"
        }
    }
}
