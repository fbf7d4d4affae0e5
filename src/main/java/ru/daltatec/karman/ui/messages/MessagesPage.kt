package ru.daltatec.karman.ui.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Содержимое кнопки запроса доступа к уведомлениям
private val openAccessLabel: @Composable RowScope.() -> Unit = {
    Text("Открыть доступ к уведомлениям")
}
