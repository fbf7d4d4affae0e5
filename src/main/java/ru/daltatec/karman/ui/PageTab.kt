package ru.daltatec.karman.ui

/** One tab: its position and label. */
private data class PageTab(val index: Int, val label: String)
