/*
 * Keeps the chat page's fixed labels as composable lambdas, each built once when this object is
 * first accessed and then reused, so no new lambda is allocated on each recomposition. Each entry
 * passes an Int key, false as the tracked flag and a block to composableLambdaInstance, then casts
 * the result to a composable function type. Every block captures no outside values and only calls
 * Text, and one block calls nothing. Values typed RowScope.() -> Unit fit row-scoped content slots
 * such as Material 3 button bodies, while () -> Unit values fit receiverless slots. The entries
 * share no state, and the order in which they are read does not matter.
 */
package ru.daltatec.karman.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the shared composable lambda instances used by the chat page.
 */
object ChatPageLabels {
  // region Lambda constants

  internal val newChatLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    710288707,
    false,
    @Composable fun RowScope.() {
      // The escape is kept as written. The block reads no changing state, which is why the
      // instance can be created untracked and shared by every caller.
      Text(text = "\uFF0B")
    },
  ) as @Composable() (RowScope.() -> Unit)

  /**
   * messageMenuLabel renders the same text. The two are separate objects with their own keys,
   * so editing one leaves the other unchanged.
   */
  internal val menuLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    1963016073,
    false,
    @Composable fun RowScope.() {
      Text(text = "\u22EF")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val copyChatLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    1583905825,
    false,
    @Composable fun() {
      // The cast after composableLambdaInstance narrows its ComposableLambda result to the
      // function type declared on the val, which is how callers invoke it.
      Text(text = "Копировать чат")
    },
  ) as @Composable() (() -> Unit)

  internal val saveMdLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    522494282,
    false,
    @Composable fun() {
      Text(text = "Сохранить .md")
    },
  ) as @Composable() (() -> Unit)

  /**
   * A negative key is just as valid as a positive one, because the first argument is only an Int
   * identifier handed to composableLambdaInstance.
   */
  internal val savePdfLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -704717399,
    false,
    @Composable fun() {
      Text(text = "Сохранить .pdf")
    },
  ) as @Composable() (() -> Unit)

  internal val drawImageLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -1931929080,
    false,
    @Composable fun() {
      // The trailing ellipsis is one character inside the string, not three dots, so copying or
      // matching this label needs that exact character.
      Text(text = "Нарисовать картинку…")
    },
  ) as @Composable() (() -> Unit)

  internal val renameLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    1135826535,
    false,
    @Composable fun() {
      Text(text = "Переименовать")
    },
  ) as @Composable() (() -> Unit)

  internal val moveToProjectLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -91385146,
    false,
    @Composable fun() {
      // moveDialogTitle shows the identical label in another place. Changing the wording here
      // does not change it there.
      Text(text = "Переместить в проект")
    },
  ) as @Composable() (() -> Unit)

  internal val clearHistoryLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -1318596827,
    false,
    @Composable fun() {
      Text(text = "Очистить историю")
    },
  ) as @Composable() (() -> Unit)

  internal val deleteChatLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    1749158788,
    false,
    @Composable fun() {
      Text(text = "Удалить чат")
    },
  ) as @Composable() (() -> Unit)

  internal val attachLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -942415505,
    false,
    @Composable fun RowScope.() {
      // This is the only entry that passes a style. Reading MaterialTheme.typography happens
      // during composition, so it follows whatever theme wraps the call site, while the other
      // entries take Text's default LocalTextStyle.current.
      Text(
        text = "\uFF0B",
        style = MaterialTheme.typography.titleMedium,
      )
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val inputPlaceholder: @Composable() (() -> Unit) = composableLambdaInstance(
    -2100671370,
    false,
    @Composable fun() {
      // Short receiverless text like this suits a text field placeholder or label slot, both of
      // which Material 3 types as () -> Unit.
      Text(text = "Спроси что-нибудь")
    },
  ) as @Composable() (() -> Unit)

  internal val galleryLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    1005355794,
    false,
    @Composable fun RowScope.() {
      // The emoji is part of the string, so it gets the same style and colour as the words and no
      // separate icon is drawn.
      Text(text = "🖼 Фото из галереи")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val cameraLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    133253947,
    false,
    @Composable fun RowScope.() {
      Text(text = "📷 Камера")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val fileLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    1168998874,
    false,
    @Composable fun RowScope.() {
      Text(text = "📄 Файл")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val generateImageLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -2090223495,
    false,
    @Composable fun RowScope.() {
      Text(text = "🎨 Генерация изображения")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val moveDialogTitle: @Composable() (() -> Unit) = composableLambdaInstance(
    963783860,
    false,
    @Composable fun() {
      // This entry duplicates the text of moveToProjectLabel under a different key.
      Text(text = "Переместить в проект")
    },
  ) as @Composable() (() -> Unit)

  /**
   * The block is empty, so invoking it emits nothing, yet it is still a non-null value of the ()
   * -> Unit slot type.
   */
  internal val emptyContent: @Composable() (() -> Unit) = composableLambdaInstance(
    -1010400712,
    false,
    @Composable fun() { },
  ) as @Composable() (() -> Unit)

  internal val moveCancelLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    652358681,
    false,
    @Composable fun RowScope.() {
      // The same text appears again in renameCancelLabel and imageCancelLabel. Each is its own
      // instance, so all three must be edited to change every occurrence.
      Text(text = "Отмена")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val renameSaveLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -138599890,
    false,
    @Composable fun RowScope.() {
      // saveImageLabel holds the same label as a separate instance.
      Text(text = "Сохранить")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val renameCancelLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -723371540,
    false,
    @Composable fun RowScope.() {
      Text(text = "Отмена")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val messageMenuLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    1048024002,
    false,
    @Composable fun RowScope.() {
      // This escape is the same as the one in menuLabel, but the two keys differ.
      Text(text = "\u22EF")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val copyLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -596565462,
    false,
    @Composable fun() {
      Text(text = "Копировать")
    },
  ) as @Composable() (() -> Unit)

  internal val toNotebookLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -1992414139,
    false,
    @Composable fun() {
      Text(text = "В блокнот")
    },
  ) as @Composable() (() -> Unit)

  internal val retryLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    -335918980,
    false,
    @Composable fun() {
      Text(text = "Повторить ответ")
    },
  ) as @Composable() (() -> Unit)

  internal val removeLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -391006654,
    false,
    @Composable fun RowScope.() {
      // closeLabel renders the identical escape.
      Text(text = "\u2715")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val saveImageLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -808803861,
    false,
    @Composable fun RowScope.() {
      Text(text = "Сохранить")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val shareLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    1886469780,
    false,
    @Composable fun RowScope.() {
      // Like the other RowScope entries, this one ignores its receiver. The RowScope type only
      // makes it match the slot's parameter type.
      Text(text = "Поделиться")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val askAboutImageLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -1991193360,
    false,
    @Composable fun RowScope.() {
      Text(text = "Что на картинке?")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val anotherVariantLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -518472615,
    false,
    @Composable fun RowScope.() {
      Text(text = "Ещё вариант")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val closeLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    1455259447,
    false,
    @Composable fun RowScope.() {
      Text(text = "\u2715")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val promptLabel: @Composable() (() -> Unit) = composableLambdaInstance(
    997527206,
    false,
    @Composable fun() {
      // This is a receiverless label, unlike its RowScope neighbours, so the two kinds cannot be
      // swapped without a type error.
      Text(text = "Промпт")
    },
  ) as @Composable() (() -> Unit)

  internal val pasteLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -954282323,
    false,
    @Composable fun RowScope.() {
      Text(text = "Вставить")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val checkLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    937059556,
    false,
    @Composable fun RowScope.() {
      Text(text = "Проверить")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val wakeLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -230610405,
    false,
    @Composable fun RowScope.() {
      Text(text = "Разбудить")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val minusLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    349667813,
    false,
    @Composable fun RowScope.() {
      Text(text = "\u2212")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val plusLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    -818002148,
    false,
    @Composable fun RowScope.() {
      Text(text = "+")
    },
  ) as @Composable() (RowScope.() -> Unit)

  internal val imageCancelLabel: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
    573027054,
    false,
    @Composable fun RowScope.() {
      // This is the last of three "Отмена" entries, and like every entry here it is created once
      // and never rebuilt.
      Text(text = "Отмена")
    },
  ) as @Composable() (RowScope.() -> Unit)
  // endregion
}
