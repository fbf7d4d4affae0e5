/*
 * The application: keeps the app context for code outside Android components, and a slot for a
 * file shared into the app that the chat picks up as a pending attachment.
 */
package ru.daltatec.karman

import android.app.Application
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow

class KarmanApp : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext: Context
            private set

        /** A URI shared into the app; the chat takes it and writes null back. */
        val sharedUri = MutableStateFlow<Uri?>(null)
    }
}
