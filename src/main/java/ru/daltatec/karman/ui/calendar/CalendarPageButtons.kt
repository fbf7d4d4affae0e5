/*
 * Text labels for calendar page buttons: arrow glyphs for previous and next, and captions for
 * adding and clearing.
 */
package ru.daltatec.karman.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label works only inside a RowScope.
 */
@Composable
internal fun RowScope.PrevLabel() = Text("‹")


@Composable
internal fun RowScope.NextLabel() = Text("›")


@Composable
internal fun RowScope.AddLabel() = Text("Добавить")


@Composable
internal fun RowScope.ClearLabel() = Text("Очистить")
