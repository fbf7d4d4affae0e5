/*
 * A month grid with previous/next month; days with notes are marked. «Дела на день» lists the
 * chosen day's notes, and a note typed below is added for that day.
 */
package ru.daltatec.karman.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import ru.daltatec.karman.data.StoredNote

/**
 * Indexed by monthValue - 1, so January (1) maps to index 0.
 */
private val MONTHS = listOf("Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь")

@Composable
fun CalendarPage(notes: List<StoredNote>, onAddNote: (String, Int, String?) -> Unit) {
    // The shown month and the chosen day are separate, so paging months keeps the chosen day and
    // «Дела на день» can show a day outside the grid. Both start at today when first composed.
    var month by remember { mutableStateOf(YearMonth.now()) }
    var day by remember { mutableStateOf(LocalDate.now()) }
    var text by remember { mutableStateOf("") }
    // Due dates are compared as strings. A note's dueDate must be in LocalDate.toString form
    // (yyyy-MM-dd) to be marked or listed.
    val marked = notes.mapNotNull { it.dueDate }.toSet()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { month = month.minusMonths(1) }) { PrevLabel() }
            Text("${MONTHS[month.monthValue - 1]} ${month.year}", Modifier.weight(1f), textAlign = TextAlign.Center)
            TextButton(onClick = { month = month.plusMonths(1) }) { NextLabel() }
        }
        Row { listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс").forEach { Text(it, Modifier.weight(1f), textAlign = TextAlign.Center) } }
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday. This gives the number of blank
        // cells before day 1 in a week starting Monday, so a month beginning on Sunday gets 6.
        val offset = month.atDay(1).dayOfWeek.value - 1
        // Example: a 31-day month starting on Sunday has 6 blanks plus 31 days, 37 cells in all.
        // These chunk into six rows, the last holding only 2 days.
        val cells = List(offset) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
        cells.chunked(7).forEach { week ->
            Row {
                // Each row always has seven boxes; getOrNull pads the short last week with empty
                // cells so the columns stay aligned.
                for (i in 0 until 7) {
                    val d = week.getOrNull(i)
                    // Blank cells are never highlighted or clickable, because null never equals
                    // day.
                    Box(
                        Modifier.weight(1f).padding(2.dp)
                            .background(if (d == day) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface)
                            .clickable(enabled = d != null) { if (d != null) day = d }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A "•" after the number marks a day with at least one note due.
                        if (d != null) Text(d.dayOfMonth.toString() + if (d.toString() in marked) "•" else "")
                    }
                }
            }
        }
        Text("Дела на день ${day}", Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleSmall)
        val todays = notes.filter { it.dueDate == day.toString() }
        if (todays.isEmpty()) Text("нет дел", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A note with blank text is listed by its title.
        todays.forEach { Text("• " + it.text.ifBlank { it.title }) }
        OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text("Новое дело") })
        Row {
            // Blank input adds nothing. Otherwise the trimmed text is added for the chosen day,
            // with 0 as the second argument, and the field is emptied.
            TextButton(onClick = { if (text.isNotBlank()) { onAddNote(text.trim(), 0, day.toString()); text = "" } }) { AddLabel() }
            // Only empties the field; no note is touched.
            TextButton(onClick = { text = "" }) { ClearLabel() }
        }
    }
}
