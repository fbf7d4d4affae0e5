/*
 * Lets a pager animate to a tab's page by its index.
 */
package ru.daltatec.karman.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun PagerState.scrollToTab(tab: PageTab) = animateScrollToPage(tab.index)
