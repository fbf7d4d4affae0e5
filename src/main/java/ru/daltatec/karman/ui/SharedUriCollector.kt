/*
 * Collects shared URIs: each non-null one is queued on the view model, then the app-wide shared
 * slot is cleared and the chat page opens.
 */
package ru.daltatec.karman.ui

import android.net.Uri
import kotlinx.coroutines.flow.FlowCollector
import ru.daltatec.karman.KarmanApp

internal class SharedUriCollector(
    private val viewModel: AppViewModel,
) : FlowCollector<Uri?> {
    override suspend fun emit(value: Uri?) {
        // Null values, including the one written back below, are ignored.
        if (value == null) return
        viewModel.addPendingUri(value)
        KarmanApp.sharedUri.value = null
        viewModel.openPage(Pages.CHAT)
    }
}
