/*
 * Defines two tabs, messages and mail, each carrying its displayed label.
 */
package ru.daltatec.karman.ui.messages

internal enum class MailTab(val label: String) {
    MESSAGES("Сообщения"),
    MAIL("Почта")
}
