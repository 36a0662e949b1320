/*
 * Holds the app palette as light/dark color pairs. Each color is a getter that calls pick on every
 * read, so nothing is cached and every value follows dark. Because dark is Compose snapshot state,
 * composables that read a color recompose when it changes.
 */
package online.velsario.minerhub

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** Палитра приложения: пары цветов light/dark, выбор по dark.
 *  Переключение — C.dark = …; читающие свойство composable
 *  перерисовываются сами. */
object C {
    /**
     * The app starts in the dark palette until something sets this to false.
     */
    var dark by mutableStateOf(true)

    /**
     * The Longs are ARGB values. For example, with dark true, bg resolves to 0xFF1B1E27, and with
     * dark false to 0xFFEEF1F5.
     */
    private fun pick(light: Long, night: Long): Color = Color(if (dark) night else light)

    // поверхность
    val bg get() = pick(0xFFEEF1F5, 0xFF1B1E27)
    val card get() = pick(0xFFFFFFFF, 0xFF222631)
    val card2 get() = pick(0xFFF0F3F7, 0xFF2A2F3A)
    val edge get() = pick(0xFFCDD5E0, 0xFF44495D)
    // текст
    val text get() = pick(0xFF18202B, 0xFFE8EDF4)
    val muted get() = pick(0xFF5F6B7D, 0xFFADB0C5)
    val dim get() = pick(0xFF9AA5B5, 0xFF5C6577)
    // акценты
    val blue get() = pick(0xFF1F74D6, 0xFFB28AFF)
    val blueBg get() = pick(0xFFE8F1FD, 0xFF302542)
    val blueLine get() = pick(0xFFB9D3F3, 0xFF665185)
    /**
     * This uses the same pair as blueBg, but it is a separate getter, so changing one does not
     * change the other.
     */
    val blueWash get() = pick(0xFFE8F1FD, 0xFF302542)

    val green get() = pick(0xFF0F9F63, 0xFF65DCE8)
    val greenInk get() = pick(0xFFFFFFFF, 0xFF0C1A12)
    val greenBg get() = pick(0xFFE2F5EC, 0xFF15302A)
    /**
     * This uses the same pair as greenBg and is likewise independent of it.
     */
    val greenWash get() = pick(0xFFE2F5EC, 0xFF15302A)

    val red get() = pick(0xFFD92F4A, 0xFFFF5D73)
    val redBg get() = pick(0xFFFBE7EA, 0xFF3A1C24)
    val redLine get() = pick(0xFFF2C2CB, 0xFF5A2732)

    val amber get() = pick(0xFFC27C00, 0xFFFFB020)
    val amberBg get() = pick(0xFFFFF2DB, 0xFF3A2C12)

    val violet get() = pick(0xFF7C3AED, 0xFFA78BFA)
    val violetBg get() = pick(0xFFF1ECFF, 0xFF2A2142)

    val yellow get() = pick(0xFFA87F00, 0xFFE7B008)
    val yellowBg get() = pick(0xFFFEF6D8, 0xFF332A10)

    val track get() = pick(0xFFCFD5DF, 0xFF3A3F4C)

    /**
     * In the dark palette the shadow is opaque black, not a tinted color.
     */
    val shadow get() = pick(0xFF1E2D5A, 0xFF000000)

    val bar get() = pick(0xFFF3F5F9, 0xFF171A21)
    val gpuTile get() = pick(0xFFF1F4F8, 0xFF1A2030)
    val tileTemp get() = pick(0xFF4A5A70, 0xFF9FB0C7)
    val fanNa get() = pick(0xFFE3E8EF, 0xFF2A3342)
}
