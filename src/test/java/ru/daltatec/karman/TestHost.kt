package ru.daltatec.karman

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.File
import androidx.lifecycle.ViewModelProvider
import java.net.BindException
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the gateway stand-in once, unless one already listens on the build's port. */
object Gateway {
    init {
        try { GatewayStub.start(8765) } catch (_: BindException) { }
    }
    fun ensure() = Unit
}

/**
 * Runs before the activity starts: the gateway is up, and AndroidX's cached view-model factory,
 * which keeps the first test's Application (and so its files dir), is dropped.
 */
class TestHost : ExternalResource() {
    override fun before() {
        Gateway.ensure()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}

/** Runs the main looper until [done] holds, for work that hops to IO and back. */
fun idleUntil(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Answers the file picker that [activity] started last with [file]. */
fun answerPicker(activity: Activity, file: File) {
    val shadow = shadowOf(activity)
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}
