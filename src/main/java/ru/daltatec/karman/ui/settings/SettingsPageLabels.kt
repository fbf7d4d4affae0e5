/*
 * Holds the fixed Russian-language text lambdas for the settings page. Each is created once as an
 * object property, so every composition receives the same lambda instance.
 */
package ru.daltatec.karman.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Static text contents for the settings page buttons and the new-language dialog.
object SettingsPageLabels {
  /**
   * The button texts are typed as RowScope extensions, which matches the content slot of Material
   * 3 buttons.
   */
  internal val checkLabel: @Composable RowScope.() -> Unit = {
      Text("Проверить")
    }

  internal val wakeLabel: @Composable RowScope.() -> Unit = {
      Text("Разбудить")
    }

  internal val deleteLabel: @Composable RowScope.() -> Unit = {
      Text("удалить")
    }

  internal val addLanguageLabel: @Composable RowScope.() -> Unit = {
      Text("Добавить язык")
    }

  /**
   * The dialog title and the field labels take no receiver, which matches slots that expect a
   * plain composable.
   */
  internal val newLanguageLabel: @Composable () -> Unit = {
      Text("Новый язык")
    }

  internal val nameFieldLabel: @Composable () -> Unit = {
      Text("Имя (например delphi)")
    }

  internal val extensionFieldLabel: @Composable () -> Unit = {
      Text("Расширение (например pas)")
    }

  internal val keywordsFieldLabel: @Composable () -> Unit = {
      Text("Ключевые слова через запятую")
    }

  internal val addLabel: @Composable RowScope.() -> Unit = {
      Text("Добавить")
    }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
      Text("Отмена")
    }
}
