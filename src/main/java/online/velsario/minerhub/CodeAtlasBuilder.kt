/*
 * Draws 50 code characters in white onto one 512×448 bitmap off the main thread and wraps it, so
 * callers can cut glyph i from column i % 8, row i / 8.
 */
@file:JvmName("CodeAtlasKt")

package online.velsario.minerhub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Рисует набор символов-кодов в сетку 8×7 клеток по 64 px жирным
// моноширинным шрифтом и отдаёт как ImageBitmap.
suspend fun buildCodeAtlas(): CodeAtlas = withContext(Dispatchers.Default) {
    val cols = 8
    val rows = 7  // 8*7 = 56 ≥ 50
    val cell = 64
    val bmp = Bitmap.createBitmap(cols * cell, rows * cell, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE
        typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
        textSize = cell * 0.75f
    }
    val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#\$%&*+=<>/{}[]"
    for ((i, ch) in chars.withIndex()) {
        val col = i % cols
        val row = i / cols
        val cx = col * cell + cell / 2f
        // The 0.255 × cell shift (16.32 px) moves the baseline below the cell centre so each 48 px
        // glyph sits near the middle of its cell; 'A' at index 10 lands at x 160, y 112.32.
        val cy = row * cell + cell / 2f + cell * 0.255f
        canvas.drawText(ch.toString(), cx, cy, paint)
    }
    bmp.prepareToDraw()
    CodeAtlas(bmp.asImageBitmap())
}
