/*
 * Turns a tool call with a prompt into saved image files. execute reads the arguments and falls
 * back to the current model and size from settings. It then picks a provider, either from the
 * arguments or from the model name, and swaps in a model that provider accepts. The gateway's
 * base64 images are decoded and written as PNG files under filesDir/generated. The reply ends with
 * one IMAGE marker per saved file, giving its path, prompt, model and cost.
 */
package ru.daltatec.karman.tools

import java.io.File
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import ru.daltatec.karman.KarmanApp
import ru.daltatec.karman.net.GatewayClient

/**
 * Генерация изображений через шлюз. Провайдеры: kodikrouter, huggingface
 * (для моделей FLUX.1-*) и aiserver (для моделей aiserver/…).
 * Параметры по умолчанию берутся из настроек; их можно переопределить в аргументах.
 * Результат (PNG) сохраняется в filesDir/generated/, в ответе — маркеры `[[IMAGE:…]]`.
 */
class ImageGenerateTool(
    private val gateway: GatewayClient,
    /** Текущие дефолты из настроек: учёт актуального состояния (не снимок). */
    private val settings: () -> Pair<String, String>,   // (modelName, imageSize)
) : Tool {
    override val name = "image_generate"
    override val description =
        "Сгенерировать картинку по текстовому описанию. Вызывай, когда пользователь просит " +
        "нарисовать/сгенерировать изображение. Обязателен prompt. model/size можно не указывать " +
        "— возьмутся из настроек."
    override val tier = ToolTier.AUTO
    /**
     * JSON schema the caller sees for the arguments; only prompt is required, and size is
     * described but not checked against the listed values.
     */
    override val parameters = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {
            put("prompt", buildJsonObject {
                put("type", "string")
                put("description", "Что нарисовать (можно по-русски, лучше с деталями и стилем)")
            })
            put("model", buildJsonObject {
                put("type", "string")
                put("description", "Модель (необязательно). Дешёвая по умолчанию — flux.2-klein")
            })
            put("size", buildJsonObject {
                put("type", "string")
                put("description", "512x512 | 1024x1024 | 1024x1536 | 1536x1024")
            })
            put("provider", buildJsonObject {
                put("type", "string")
                put("description", "kodikrouter (по умолчанию) или huggingface (для моделей FLUX.1-*)")
            })
            put("n", buildJsonObject {
                put("type", "integer")
                put("description", "Сколько картинок (1–4)")
            })
        })
        put("required", kotlinx.serialization.json.JsonArray(listOf(kotlinx.serialization.json.JsonPrimitive("prompt"))))
    }

    override suspend fun execute(arguments: JsonObject): String {
        val prompt = arguments["prompt"]?.jsonPrimitive
            ?.content?.trim().orEmpty()
        if (prompt.isEmpty()) return "ОШИБКА: нужен параметр prompt"

        // settings is called on every execution, so a changed default model or size applies to the
        // next call without rebuilding the tool.
        val (defaultModel, defaultSize) = settings()
        val model = arguments["model"]?.jsonPrimitive
            ?.content?.trim()?.ifBlank { defaultModel } ?: defaultModel
        val size = arguments["size"]?.jsonPrimitive
            ?.content?.trim()?.ifBlank { defaultSize } ?: defaultSize
        // n is parsed from the primitive's text, so both 3 and "3" work; text that is not a number
        // gives 1, and values out of range are clamped, e.g. 9 becomes 4 and 0 becomes 1.
        val n = arguments["n"]?.jsonPrimitive
            ?.content?.toIntOrNull()?.coerceIn(1, 4) ?: 1
        // Явный провайдер из аргумента, иначе — автоопределение по имени модели:
        // HF-нейминг (org/FLUX.1-…) → huggingface, aiserver/… → aiserver,
        // всё прочее — через kodikrouter.
        var provider = arguments["provider"]?.jsonPrimitive
            ?.content?.trim().orEmpty()
        if (provider.isBlank()) {
            provider = when {
                // The prefix check is case-sensitive, so the upper-case FLUX.1 names go to
                // huggingface while the lower-case flux.2 models stay on kodikrouter.
                model.startsWith("black-forest-labs/FLUX.1-") -> "huggingface"
                model.startsWith("aiserver/") -> "aiserver"
                else -> "kodikrouter"
            }
        }

        val kodikModels = setOf(
            "black-forest-labs/flux.2-klein-4b",
            "black-forest-labs/flux.2-pro",
            "google/gemini-2.5-flash-image",
            "google/gemini-3.1-flash-image",
            "openai/gpt-image-1",
        )
        val hfModels = setOf("black-forest-labs/FLUX.1-schnell", "black-forest-labs/FLUX.1-dev")
        // Модель, не поддерживаемая выбранным провайдером, заменяется на подходящую.
        val resolvedModel = when {
            provider == "huggingface" && model !in hfModels -> hfModels.first()
            provider == "aiserver" && !model.startsWith("aiserver/") -> "aiserver/flux-schnell"
            // With kodikrouter chosen explicitly but an aiserver/ model, the provider is switched
            // to aiserver as well, so the gateway still gets a matching pair; any other unknown
            // model falls back to flux.2-klein-4b. Provider names outside the three pass the model
            // through unchanged.
            provider == "kodikrouter" && model !in kodikModels ->
                if (model.startsWith("aiserver/")) { provider = "aiserver"; "aiserver/flux-schnell" }
                else "black-forest-labs/flux.2-klein-4b"
            else -> model
        }

        // provider may have been reassigned in the when above, so this call uses the corrected
        // value.
        val resp = gateway.imageGenerate(provider, prompt, resolvedModel, size, n)
        val images = resp.images

        if (images.isEmpty()) return "ОШИБКА: провайдер вернул пустой список картинок"

        // The result of mkdirs is ignored; if the folder cannot be made, every write fails and the
        // call ends with the save error below.
        val dir = File(KarmanApp.appContext.filesDir, "generated").apply { mkdirs() }
        val saved = images.mapNotNull { img ->
            val b64 = img.base64 ?: return@mapNotNull null
            val bytes = runCatching { java.util.Base64.getDecoder().decode(b64) }.getOrNull()
                ?: return@mapNotNull null
            // A random UUID name keeps files from repeated calls with the same prompt from
            // overwriting each other.
            val f = File(dir, "${java.util.UUID.randomUUID()}.png")
            if (runCatching { f.writeBytes(bytes) }.isSuccess) f else null
        }
        if (saved.isEmpty()) return "ОШИБКА: не удалось сохранить картинки"

        // Маркер на каждый файл: путь, промпт без `|` и переводов строк,
        // фактическая модель и стоимость ответа.
        val safePrompt = prompt.replace("|", "/").replace("\n", " ")
        // A missing cost shows as 0.0 in the markers and as $0.000 in the summary.
        val usd = resp.costUsd ?: 0.0
        val markers = saved.joinToString("\n") {
            "[[IMAGE:${it.absolutePath}|$safePrompt|$resolvedModel|$usd]]"
        }
        return "Готово: сгенерировано изображений — ${saved.size} " +
            "(модель $resolvedModel, $size, стоимость \$" + "%.3f".format(Locale.US, usd) + "). " +
            "Файлы сохранены; пользователь увидит их в сообщении.\n$markers"
    }
}
