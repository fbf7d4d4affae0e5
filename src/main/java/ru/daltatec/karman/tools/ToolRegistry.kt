/*
 * Keeps tools keyed by name in a LinkedHashMap, so names() and definitions() list them in
 * registration order. execute is the dispatch point: it resolves the name and refuses DENY tools.
 * It also turns unknown names and tool exceptions into error strings for the model, while letting
 * cancellation propagate.
 */
package ru.daltatec.karman.tools

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Реестр инструментов: хранит инструменты по имени в порядке регистрации
 * и перед выполнением проверяет [ToolTier].
 */
class ToolRegistry {
    private val tools = LinkedHashMap<String, Tool>()

    /** Зарегистрировать инструмент. Повторная регистрация того же имени — ошибка. */
    fun register(tool: Tool) {
        // put returns the previous value, so a non-null result means the name was already
        // registered, and require then throws IllegalArgumentException.
        require(tools.put(tool.name, tool) == null) { "Инструмент уже зарегистрирован: ${tool.name}" }
    }

    /** Найти инструмент по имени; null — имя не зарегистрировано. */
    fun find(name: String): Tool? = tools[name]

    fun names(): List<String> = tools.keys.toList()

    /**
     * Выполнить инструмент по имени + аргументам.
     * Граница доверия: уровень [ToolTier.DENY] не исполняется — модель получает
     * честную ошибку вместо выполнения запрещённого инструмента.
     * Неизвестное имя и сбой инструмента возвращаются как ошибка СТРОКОЙ, а не исключением.
     */
    suspend fun execute(name: String, arguments: JsonObject): String {
        val tool = tools[name] ?: return "ОШИБКА: неизвестный инструмент «$name»"
        // Only DENY is refused here; AUTO and CONFIRM tools both run.
        if (tool.tier == ToolTier.DENY) {
            return "ОШИБКА: инструмент «$name» запрещён политикой"
        }
        // CancellationException extends Exception, so its catch must stay before the generic one,
        // or cancellation would be turned into an error string.
        return try {
            tool.execute(arguments)
        } catch (e: CancellationException) {
            // Отмену обязательно пробрасываем: глотать её нельзя, иначе родительская
            // корутина «проглотит» таймаут/параллельную отмену и пойдёт дальше.
            throw e
        } catch (e: Exception) {
            "ОШИБКА «$name»: ${e.message ?: e.javaClass.simpleName}"
        }
    }

    /** Описания инструментов в формате function calling. Порядок — регистрации. */
    fun definitions(): List<JsonObject> = tools.values.map { t ->
        buildJsonObject {
            // Each tool becomes {type: function, function: {name, description, parameters}}, with
            // its parameters schema embedded as it is.
            put("type", "function")
            putJsonObject("function") {
                put("name", t.name)
                put("description", t.description)
                put("parameters", t.parameters)
            }
        }
    }
}
