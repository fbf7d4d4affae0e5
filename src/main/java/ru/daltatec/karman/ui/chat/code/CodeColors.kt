package ru.daltatec.karman.ui.chat.code

import androidx.compose.ui.graphics.Color

data class CodeColors(
    val keyword: Color,
    val string: Color,
    val comment: Color,
    val number: Color,
)
