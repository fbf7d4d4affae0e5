/*
 * Contract that every registered tool implements: name, description and parameters feed the
 * function-calling description, and tier is checked before execute. tier defaults to DENY, so an
 * implementation that does not override it is refused.
 */
package ru.daltatec.karman.tools

import kotlinx.serialization.json.JsonObject

/**
 * Контракт инструмента.
 * Инструмент сам объявляет себя через [parameters] (JSON-Schema Function Calling)
 * и выполняется через [execute].
 */
interface Tool {
    val name: String
    val description: String

    /** Уровень доверия: решает, можно ли вызывать [execute]. */
    val tier: ToolTier
        get() = ToolTier.DENY

    /** Схема аргументов в формате JSON-Schema (поле `parameters` описания функции). */
    val parameters: JsonObject

    /** Выполнить инструмент. Результат — текст для модели. */
    suspend fun execute(arguments: JsonObject): String
}
