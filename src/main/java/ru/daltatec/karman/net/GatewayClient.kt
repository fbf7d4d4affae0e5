/*
 * HTTP client for the gateway: streamed chat completions with tool calls, web search and answers,
 * page reading, image generation and its catalog, prompt enhancing and the AI server's status.
 * Every call runs on Dispatchers.IO. A reply outside 2xx is read as GatewayError JSON and thrown as
 * an IOException carrying the server's message.
 */
package ru.daltatec.karman.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class GatewayClient(baseUrl: String) {
    private val base = baseUrl.trimEnd('/')
    /**
     * Reply fields that the data classes lack are skipped. With explicitNulls off, null-valued
     * properties are left out of encoded requests instead of being sent as null.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * Posts {"query", "max"} and decodes the reply as a JSON array of hits. Each hit's fields may
     * be absent and then stay null.
     */
    suspend fun searchHits(query: String, max: Int): List<SearchHit> =
        json.decodeFromString(ListSerializer(SearchHit.serializer()),
            post("/v1/search", buildJsonObject { put("query", query); put("max", max) }))

    /** Search results as plain text, one numbered block per hit. */
    suspend fun webSearch(query: String, n: Int): String =
        searchHits(query, n).mapIndexed { i, h ->
            "${i + 1}. ${h.title.orEmpty()}\n   ${h.url.orEmpty()}\n   ${h.snippet.orEmpty()}"
        }.joinToString("\n")

    /** A short answer followed by its numbered sources. */
    suspend fun webAnswer(query: String): String {
        val r = json.decodeFromString(AnswerResponse.serializer(),
            post("/v1/answer", buildJsonObject { put("query", query) }))
        return buildString {
            append(r.answer.orEmpty())
            // The "Источники:" header is added only when there are sources. An answer without
            // sources comes back as bare text, or as "" when the answer is missing too.
            if (r.sources.isNotEmpty()) append("\n\nИсточники:")
            // Each source becomes its own numbered line. For example, the first source with title
            // "A" and url "u" gives "1. A — u", and missing parts become empty strings.
            r.sources.forEachIndexed { i, s -> append("\n${i + 1}. ${s.title.orEmpty()} — ${s.url.orEmpty()}") }
        }
    }

    /**
     * The page limit is sent as "max_chars". A reply without text yields "".
     */
    suspend fun readUrl(url: String, maxChars: Int): String =
        json.decodeFromString(PageResponse.serializer(),
            post("/v1/read", buildJsonObject { put("url", url); put("max_chars", maxChars) })).text.orEmpty()

    /**
     * All five parameters go to the gateway as given; the count n is not checked here.
     */
    suspend fun imageGenerate(provider: String, prompt: String, model: String, size: String, n: Int): ImageGenResponse =
        json.decodeFromString(ImageGenResponse.serializer(), post("/v1/images/generate", buildJsonObject {
            put("provider", provider); put("prompt", prompt); put("model", model); put("size", size); put("n", n)
        }))

    /**
     * Uses GET with a null body, so open sets neither doOutput nor the Content-Type header.
     */
    suspend fun imageCatalog(): ImageCatalogResponse =
        json.decodeFromString(ImageCatalogResponse.serializer(), request("GET", "/v1/images/catalog", null))

    /** The rewritten prompt, or an empty string when the gateway gave none. */
    suspend fun enhancePrompt(prompt: String): String =
        json.decodeFromString(EnhanceResponse.serializer(),
            post("/v1/enhance", buildJsonObject { put("prompt", prompt) })).prompt.orEmpty()

    suspend fun aiServerStatus(): AiServerWakeResponse =
        json.decodeFromString(AiServerWakeResponse.serializer(), request("GET", "/v1/aiserver/status", null))

    /**
     * The wake call posts the empty JSON object "{}" and reads the same status shape as
     * aiServerStatus.
     */
    suspend fun aiServerWake(): AiServerWakeResponse =
        json.decodeFromString(AiServerWakeResponse.serializer(), post("/v1/aiserver/wake", JsonObject(emptyMap())))

    /**
     * Posts [request] and reads the server-sent events: content fragments go to [onDelta] as they
     * arrive, tool-call fragments are joined by their index.
     */
    suspend fun chat(request: ChatRequest, onDelta: (String) -> Unit): ChatResult = withContext(Dispatchers.IO) {
        // open sends the request and throws before any reading when the status is outside 2xx, so
        // onDelta is never called for a failed request.
        val conn = open("POST", "/v1/chat/completions", json.encodeToString(ChatRequest.serializer(), request))
        val content = StringBuilder()
        // Calls are kept sorted by their delta index, so the finished calls come out in index
        // order whatever order their fragments arrived in.
        val calls = sortedMapOf<Int, WireToolCall>()
        conn.inputStream.bufferedReader().useLines { lines ->
            for (line in lines) {
                // Only "data:" lines carry events; blank separators and any other lines are
                // skipped.
                if (!line.startsWith("data:")) continue
                val payload = line.removePrefix("data:").trim()
                // The "[DONE]" sentinel ends reading even if more lines follow.
                if (payload == "[DONE]") break
                // Only the first choice is read, and an event without choices or delta is skipped.
                // A payload that is not JSON throws out of chat.
                val delta = json.parseToJsonElement(payload).jsonObject["choices"]?.jsonArray
                    ?.firstOrNull()?.jsonObject?.get("delta")?.jsonObject ?: continue
                // Each text fragment is both kept for the result and passed on at once, so the
                // caller sees text before the stream ends.
                delta["content"]?.jsonPrimitive?.contentOrNull?.let { content.append(it); onDelta(it) }
                delta["tool_calls"]?.jsonArray?.forEach { el ->
                    val d = json.decodeFromJsonElement(WireToolCall.serializer(), el)
                    // The first fragment for an index is stored whole. Later ones keep the first
                    // non-null id and append name and arguments; for example, arguments "{\"q\":"
                    // then "\"x\"}" become "{\"q\":\"x\"}".
                    val prev = calls[d.index]
                    calls[d.index] = if (prev == null) d else prev.copy(
                        id = prev.id ?: d.id,
                        function = FunctionDelta(
                            (prev.function.name.orEmpty() + d.function.name.orEmpty()).ifEmpty { null },
                            prev.function.arguments.orEmpty() + d.function.arguments.orEmpty(),
                        ),
                    )
                }
            }
        }
        // Content is "" when the model sent only tool calls.
        ChatResult(content.toString(), calls.values.toList())
    }

    private suspend fun post(path: String, body: JsonObject): String = request("POST", path, body.toString())

    /**
     * Reads the whole response body into one string before returning.
     */
    private suspend fun request(method: String, path: String, body: String?): String = withContext(Dispatchers.IO) {
        open(method, path, body).inputStream.bufferedReader().use { it.readText() }
    }

    private fun open(method: String, path: String, body: String?): HttpURLConnection {
        val conn = URL(base + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        // Timeouts are in milliseconds: 10 s to connect and 120 s of waiting on a read.
        conn.connectTimeout = 10_000
        conn.readTimeout = 120_000
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Kotlin's toByteArray encodes in UTF-8, matching the declared charset.
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request and waits for the status line.
        val code = conn.responseCode
        if (code !in 200..299) {
            // errorStream can be null, for example when there is no body; the text then becomes
            // "".
            val text = conn.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // A parse failure, or a missing error or message, falls back to the generic text with
            // the status code, e.g. "шлюз ответил HTTP 502".
            val message = runCatching { json.decodeFromString(GatewayError.serializer(), text).error?.message }.getOrNull()
            throw IOException(message ?: "шлюз ответил HTTP $code")
        }
        // The connection is returned open; callers read its inputStream.
        return conn
    }
}
