package ru.daltatec.karman.ui.messages

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// Содержимое кнопки запроса доступа к уведомлениям
private val openAccessLabel: @Composable RowScope.() -> Unit = {
    Text("Открыть доступ к уведомлениям")
}

/**
 * Two tabs, messages and mail. Their lists fill from notifications once the app has access to
 * them, so each tab offers the button that opens the system's notification-access settings.
 */
@Composable
fun MessagesPage() {
    val context = LocalContext.current
    var tab by remember { mutableStateOf(MailTab.MESSAGES) }
    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = tab.ordinal) {
            MailTab.entries.forEach { t -> Tab(selected = t == tab, onClick = { tab = t }, text = { Text(t.label) }) }
        }
        Column(Modifier.padding(16.dp)) {
            Text(if (tab == MailTab.MESSAGES) "Сообщений пока нет" else "Писем пока нет", style = MaterialTheme.typography.bodyMedium)
            Button(
                onClick = { context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) },
                modifier = Modifier.padding(top = 12.dp),
                content = openAccessLabel,
            )
        }
    }
}
