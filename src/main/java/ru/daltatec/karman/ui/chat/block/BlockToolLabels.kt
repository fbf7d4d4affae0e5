/*
 * Holds each tool label as a composable lambda that is created once, when the object is first
 * used, so every button or menu item gets the same instance and recomposition makes no new one.
 * Lambdas with a RowScope receiver fit row content slots such as button bodies, while the ones
 * without a receiver fit slots such as menu item text. Each lambda is built by
 * composableLambdaInstance with its own integer key and the tracked flag set to false. It is then
 * cast to the function type that takes the Composer and the Int argument explicitly.
 */
package ru.daltatec.karman.ui.chat.block

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared composable lambdas for the labels of the block tool buttons and menu items.
 */
@OptIn(ComposeCompilerApi::class)
@Suppress("UNCHECKED_CAST")
internal object BlockToolLabels {

  /**
   * The RowScope receiver is ignored, because the row only hosts the text; this minus label pairs
   * with the plus label below.
   */
  internal val codeFontSmallerLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1063884796, false) @Composable { _: RowScope ->
    Text(text = "A−")
  } as Function3<RowScope, Composer, Int, Unit>

  internal val codeFontLargerLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-186765331, false) @Composable { _: RowScope ->
    Text(text = "A+")
  } as Function3<RowScope, Composer, Int, Unit>

  internal val codeMenuLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1045365964, false) @Composable { _: RowScope ->
    Text(text = "⋯")
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * These text-only item labels are Russian for "Copy", "Save to file" and "To notepad".
   */
  internal val codeCopyLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(-1879472668, false) @Composable {
    Text(text = "Копировать")
  } as Function2<Composer, Int, Unit>

  internal val codeSaveToFileLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(37902757, false) @Composable {
    Text(text = "Сохранить в файл")
  } as Function2<Composer, Int, Unit>

  internal val codeToNotebookLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(1056965703, false) @Composable {
    Text(text = "В блокнот")
  } as Function2<Composer, Int, Unit>

  internal val codeCloseLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2017470037, false) @Composable { _: RowScope ->
    Text(text = "✕")
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * From here the overflow, menu and close labels repeat the ones above as separate instances with
   * different keys.
   */
  internal val tableMenuLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(684440145, false) @Composable { _: RowScope ->
    Text(text = "⋯")
  } as Function3<RowScope, Composer, Int, Unit>

  internal val tableCopyLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(455845561, false) @Composable {
    Text(text = "Копировать")
  } as Function2<Composer, Int, Unit>

  internal val tableSaveToFileLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(1046805232, false) @Composable {
    Text(text = "Сохранить в файл")
  } as Function2<Composer, Int, Unit>

  internal val tableToNotebookLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(-2019335404, false) @Composable {
    Text(text = "В блокнот")
  } as Function2<Composer, Int, Unit>

  internal val tableCloseLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1507415994, false) @Composable { _: RowScope ->
    Text(text = "✕")
  } as Function3<RowScope, Composer, Int, Unit>
}
