/*
 * The only activity: shows AppRoute in the app's theme, and hands the stream of an ACTION_SEND
 * intent to KarmanApp.sharedUri.
 */
package ru.daltatec.karman

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ru.daltatec.karman.ui.AppRoute
import ru.daltatec.karman.ui.theme.KarmanTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        takeShared(intent)
        setContent { KarmanTheme { AppRoute() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeShared(intent)
    }

    @Suppress("DEPRECATION")
    private fun takeShared(intent: Intent?) {
        if (intent?.action != Intent.ACTION_SEND) return
        (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let { KarmanApp.sharedUri.value = it }
    }
}
