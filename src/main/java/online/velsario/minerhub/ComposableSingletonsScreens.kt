/*
 * Holds fixed composable lambdas that capture no state, and each one draws one text label. Because
 * they are vals on an object, every caller shares the same lambda instance. Each lambda's receiver
 * type sets where it can be passed: RowScope ones go into Row-scoped content slots, LazyItemScope
 * ones into lazy-list items, and plain ones into slots with no receiver.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsScreens {
  /**
   * Calls the Material3 Text directly with an explicit size and weight instead of going through T.
   */
  internal val lambda1: @Composable () -> Unit = {
    androidx.compose.material3.Text("G", 
        color = C.red, 
        fontSize = 28.sp, 
        fontWeight = FontWeight.Black)
  }
  internal val lambda2: @Composable RowScope.() -> Unit = {
    T(
        "MINERHUB", 
        color = C.muted)
  }
  internal val lambda3: @Composable RowScope.() -> Unit = {
    T(
        "↻", 
        13.sp, 
        FontWeight.SemiBold)
  }
  /**
   * 0.20000000298023224 is the Float 0.2 widened to Double, so the spacing is 0.2 sp.
   */
  internal val lambda4: @Composable () -> Unit = {
    androidx.compose.material3.Text("FOR MINING USE ONLY, NOT FOR DEALING DRUGS", 
        style = TextStyle(fontSize = 10.sp, 
            letterSpacing = 0.20000000298023224.sp, 
            color = C.muted))
  }
  internal val lambda5: @Composable () -> Unit = {
    androidx.compose.material3.Text("Ошибка", 
        color = C.red, 
        fontSize = 14.sp, 
        fontWeight = FontWeight.Bold)
  }
  internal val lambda6: @Composable LazyItemScope.() -> Unit = {
    T(
        "Инструкция", 
        color = C.muted)
  }
  internal val lambda7: @Composable LazyItemScope.() -> Unit = {
    T(
        "Готово", 
        color = C.muted)
  }
  internal val lambda8: @Composable () -> Unit = {
    T("Поиск рига", 
        color = C.muted)
  }
  internal val lambda9: @Composable LazyItemScope.() -> Unit = {
    T("Воркеры не найдены", 
        color = C.muted)
  }
  /**
   * Size, weight and color are passed by position, so they depend on T's parameter order.
   */
  internal val lambda10: @Composable () -> Unit = {
    T("Нет данных за этот период.", 
        14.sp, 
        FontWeight.SemiBold, 
        C.muted)
  }
  internal val lambda11: @Composable RowScope.() -> Unit = {
    T(
        "Закрыть", 
        color = C.muted)
  }
  /**
   * "Да" (Yes) uses C.red, while the "Отмена" (Cancel) labels use C.muted.
   */
  internal val lambda12: @Composable RowScope.() -> Unit = {
    T(
        "Да", 
        color = C.red)
  }
  internal val lambda13: @Composable RowScope.() -> Unit = {
    T(
        "Отмена", 
        color = C.muted)
  }
  /**
   * Identical to lambda11, and lambda18 likewise repeats lambda13.
   */
  internal val lambda14: @Composable RowScope.() -> Unit = {
    T(
        "Закрыть", 
        color = C.muted)
  }
  internal val lambda15: @Composable () -> Unit = {
    T("Полётный лист", 
        17.sp, 
        FontWeight.ExtraBold)
  }
  internal val lambda16: @Composable () -> Unit = {
    T("Событий пока нет.", 
        14.sp, 
        FontWeight.SemiBold, 
        C.muted)
  }
  /**
   * "Применить" (Apply) is the only label using C.green.
   */
  internal val lambda17: @Composable RowScope.() -> Unit = {
    T(
        "Применить", 
        color = C.green)
  }
  internal val lambda18: @Composable RowScope.() -> Unit = {
    T(
        "Отмена", 
        color = C.muted)
  }
}
