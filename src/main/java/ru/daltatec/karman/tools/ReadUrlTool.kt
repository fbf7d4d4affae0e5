/*
 * Exposes page reading as a model tool. The schema advertises a required url and an optional
 * max_chars. execute validates both before delegating to GatewayClient.readUrl, and returns that
 * call's string to the model unchanged.
 */
package ru.daltatec.karman.tools

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

import ru.daltatec.karman.net.GatewayClient

/**
 * read_url — прочитать страницу по URL через шлюз.
 */
class ReadUrlTool(private val gateway: GatewayClient) : Tool {
    override val name = "read_url"
    override val tier = ToolTier.AUTO
    override val description =
        "Прочитать текст веб-страницы по ссылке. Используй после web_search, если " +
            "нужен полный текст источника (нормативка, реестр, документация, статья), а " +
            "не короткий сниппет. Возвращает очищенный текст страницы."
    /**
     * The model receives this schema through ToolRegistry.definitions, and only url is listed as
     * required.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("url") {
                put("type", "string")
                put("description", "Полный http(s)-URL страницы из выдачи")
            }
            putJsonObject("max_chars") {
                put("type", "integer")
                put("description", "Сколько символов текста вернуть (1000–20000, по умолчанию 6000)")
            }
        }
        putJsonArray("required") { add("url") }
    }

    override suspend fun execute(arguments: JsonObject): String {
        // A missing key, a JSON null or a whitespace-only value all end as a null or empty url and
        // get the error string. A non-primitive value makes jsonPrimitive throw, and ToolRegistry
        // turns that into an error string.
        val url = arguments["url"]?.jsonPrimitive?.contentOrNull?.trim()
        if (url.isNullOrEmpty()) return "ОШИБКА: не передан url"
        // An absent or non-integer max_chars falls back to 6000, and then the value is clamped to
        // the allowed range: 50000 becomes 20000 and 500 becomes 1000.
        val maxChars = (arguments["max_chars"]?.jsonPrimitive?.intOrNull ?: 6000)
            .coerceIn(1000, 20000)
        return gateway.readUrl(url, maxChars)
    }
}
