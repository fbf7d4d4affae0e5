/*
 * Puts text on the system clipboard under a label.
 */
package ru.daltatec.karman.ui.chat.block

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

internal fun copyToClipboard(context: Context, text: String, label: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText(label, text))
}
