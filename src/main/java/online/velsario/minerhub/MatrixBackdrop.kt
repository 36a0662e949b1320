/*
 * Pre-renders four layers of green and white glyphs into bitmaps on a background dispatcher, then
 * scrolls each layer vertically on a Compose canvas under a black gradient. A measured size goes
 * into the viewport state, which restarts produceState to rebuild the rasters and clears the old
 * ones first. Once the list is non-null, onReady is called. Each frame reads time() to pick the
 * scroll offsets and the fade.
 */
package online.velsario.minerhub

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.Default. The ensureActive checks let a newer viewport or density cancel a
 * build partway through a layer. Each bitmap is the viewport width times the layer scale and
 * budget scale, and the tile height times density and the same scale, each kept at 1px or more.
 */
private suspend fun matrixRasters(size: IntSize, density: Float) = withContext(Dispatchers.Default) {
    val heightDp = size.height / density
    val budgetScale = IntroMotion.matrixBudgetScale(size.width, heightDp, density)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
    }
    buildList {
        repeat(4) { layer ->
            currentCoroutineContext().ensureActive()
            val scale = IntroMotion.matrixRasterScale(layer) * budgetScale
            val width = (size.width * scale).roundToInt().coerceAtLeast(1)
            val tileHeight = IntroMotion.matrixTileHeight(heightDp, layer)
            val height = (tileHeight * density * scale).roundToInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bitmap)
            val columns = IntroMotion.matrixColumns(layer)
            val rows = IntroMotion.matrixRows(heightDp, layer)
            repeat(columns) { column ->
                currentCoroutineContext().ensureActive()
                repeat(rows) { row ->
                    val slot = layer * 10_000 + column * rows + row
                    paint.color = if (IntroMotion.matrixWhite(slot, 0f)) {
                        0xfff5fff2.toInt()
                    } else {
                        0xff45ff00.toInt()
                    }
                    paint.alpha = (IntroMotion.matrixWeight(layer) * 255f).roundToInt()
                    paint.textSize = IntroMotion.matrixSize(layer, column, row) * density * scale
                    // Centers the glyph in its column: column 0 of 4 in a 400px bitmap gives x =
                    // 50.
                    val x = (column + 0.5f) * width / columns
                    val y = IntroMotion.matrixY(0f, column, row, heightDp, layer) * density * scale
                    // Only layers 2 and 3 get a glow and a tilt from -16 to 16 degrees. For column
                    // 1, row 2: (7 + 6) % 33 - 16 = -3. The save/restore and clearShadowLayer keep
                    // each glyph's tilt and glow off the next glyph drawn with the shared paint.
                    val enhanceText = layer >= 2
                    if (enhanceText) {
                        paint.setShadowLayer(1.4f * density * scale, 0f, 0f, 0x8845ff00.toInt())
                        canvas.save()
                        canvas.rotate(((column * 7 + row * 3) % 33 - 16).toFloat(), x, y)
                    }
                    // Shifting the baseline down by 0.34 of the text size places the glyph roughly
                    // centered on y.
                    canvas.drawText(
                        IntroMotion.matrixCharacter(slot, 0f),
                        x,
                        y + paint.textSize * 0.34f,
                        paint,
                    )
                    if (enhanceText) {
                        canvas.restore()
                        paint.clearShadowLayer()
                    }
                }
            }
            // Asks the platform to build the bitmap's drawing caches here, on the background
            // thread, instead of at first draw.
            bitmap.prepareToDraw()
            add(MatrixRaster(bitmap.asImageBitmap(), layer, tileHeight))
        }
    }
}

@Composable
internal fun MatrixBackdrop(time: () -> Float, onReady: () -> Unit) {
    // Starts at zero, so no rasters are built until onSizeChanged reports a real size.
    var viewport by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current.density
    // Lets the effect call the latest onReady without being keyed on it.
    val readyChanged = rememberUpdatedState(onReady)
    val rasters by produceState<List<MatrixRaster>?>(null, viewport, density) {
        // Cleared first so old rasters are not drawn at the new size. Each rebuild yields a new
        // list, so onReady can run again after every resize.
        value = null
        if (viewport.width > 0 && viewport.height > 0) {
            value = matrixRasters(viewport, density)
        }
    }
    LaunchedEffect(rasters) { if (rasters != null) readyChanged.value() }
    Canvas(
        Modifier
            .fillMaxSize()
            .onSizeChanged { viewport = it },
    ) {
        // Reading time inside the draw block means a change in whatever it reads redraws the
        // canvas without recomposing.
        val sample = time()
        val fade = IntroMotion.matrixFade(sample)
        drawRect(Color(0xff000400))
        clipRect(0f, 0f, size.width, size.height, ClipOp.Intersect) {
            rasters?.forEach { raster ->
                val tileHeight = raster.heightDp * density
                val offset = IntroMotion.matrixShift(
                    sample,
                    0,
                    size.height / density,
                    raster.layer,
                ) * density
                // Two stacked copies so the scrolling tile wraps without a gap.
                repeat(2) { copy ->
                    withTransform({ translate(top = offset - copy * tileHeight) }) {
                        // Stretches the reduced-resolution raster back to the full width and tile
                        // height, with low filtering for the upscale.
                        drawImage(
                            image = raster.image,
                            dstSize = IntSize(size.width.roundToInt(), tileHeight.roundToInt()),
                            filterQuality = FilterQuality.Low,
                        )
                    }
                }
            }
        }
        // With fade 0 the whole screen is opaque black. With fade 1 the top 24% is clear, alpha at
        // the middle is 0.88, and the bottom edge stays fully black.
        drawRect(
            Brush.verticalGradient(
                0f to Color.Black.copy(alpha = 1f - fade),
                0.24f to Color.Black.copy(alpha = 1f - fade),
                0.32f to Color.Black.copy(alpha = 1f - fade * 0.35f),
                0.5f to Color.Black.copy(alpha = 1f - fade * 0.12f),
                0.75f to Color.Black.copy(alpha = 1f - fade * 0.02f),
                1f to Color.Black,
            ),
        )
    }
}
