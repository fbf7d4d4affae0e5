package ru.daltatec.karman.ui

/** One tab: its position and label. */
internal data class PageTab(val index: Int, val label: String)
