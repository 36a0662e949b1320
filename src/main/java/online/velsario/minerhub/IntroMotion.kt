/*
 * Computes stateless timing and geometry for a logo intro animation on a 7000 ms clock: a
 * four-layer scrolling glyph backdrop, per-letter paths into place, code glyphs flying in toward
 * the letter-1 area with depth falloff, and a closing fade. Every function takes elapsed
 * milliseconds and returns a fraction, offset, size or glyph, so callers can evaluate any frame in
 * any order. Per-index variation comes from the dotNoise hash, so a given index and salt always
 * yield the same value.
 */
package online.velsario.minerhub

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

internal object IntroMotion {
    /**
     * Milestones in milliseconds, on the same clock as every ms argument.
     */
    const val DURATION = 7_000
    const val DOT_CODE_START = 3_500
    const val DOT_CODE_LAND = 5_700
    const val DOT_SETTLED = 5_920
    const val IMPACT = 6_050
    const val MATRIX_LAYERS = 4
    private const val LETTER_DURATION = 1_250f
    /**
     * Letter bounds in pixels of a 581-wide reference; each end equals the next start, and index 1
     * (150 to 180) is the span isDot tests.
     */
    val starts = intArrayOf(0, 150, 180, 249, 320, 366, 444, 509)
    val ends = intArrayOf(150, 180, 249, 320, 366, 444, 509, 581)
    const val CODE_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#\$%&*+=<>/{}[]"
    private val codeGlyphs = CODE_ALPHABET.map(Char::toString)

    /**
     * Sums per-layer raster pixels, with raster scale applied on both axes, and returns the square
     * root of 4,000,000 divided by that sum, capped at 1. Scaling both dimensions by the result
     * keeps the total near that budget; a 16,000,000 sum gives 0.5.
     */
    fun matrixBudgetScale(widthPx: Int, heightDp: Float, density: Float): Float {
        val pixels = (0 until MATRIX_LAYERS).sumOf { layer ->
            val text = matrixRasterScale(layer)
            (widthPx * matrixTileHeight(heightDp, layer) * density * text * text).toDouble()
        }
        return sqrt((4_000_000.0 / pixels).coerceAtMost(1.0)).toFloat()
    }

    /**
     * Covers twice the height plus two spare rows; height 600 on layer 1 gives 100 + 2 = 102 rows,
     * a 1224 tile.
     */
    fun matrixRows(heightDp: Float, layer: Int = 1): Int =
        ceil(heightDp * 2f / matrixStep(layer)).toInt() + 2

    fun matrixTileHeight(heightDp: Float, layer: Int): Float =
        matrixRows(heightDp, layer) * matrixStep(layer)

    /**
     * Each column gets a 13-unit stagger and a speed bump of up to 0.016 from column mod 5. Float
     * remainder keeps the dividend's sign, so adding the tile and taking the remainder again lands
     * the shift in [0, tile).
     */
    fun matrixShift(ms: Float, column: Int, heightDp: Float, layer: Int): Float {
        val tile = matrixTileHeight(heightDp, layer)
        val speed = when (layer) {
            0 -> 0.016f
            1 -> 0.029f
            2 -> 0.055f
            else -> 0.095f
        } + column % 5 * 0.004f
        val offset = (column * 13f - ms * speed) % tile
        return (offset + tile) % tile
    }

    /**
     * Rows sit at half-step centres and wrap inside the tile, so glyphs leaving the bottom
     * re-enter at the top.
     */
    fun matrixY(ms: Float, column: Int, row: Int, heightDp: Float, layer: Int = 1): Float {
        val tile = matrixTileHeight(heightDp, layer)
        return ((row + .5f) * matrixStep(layer) + matrixShift(ms, column, heightDp, layer)) % tile
    }

    /**
     * Size varies with column and row; for layer 2, column 0 row 1 gives 12 + 2.5 = 14.5.
     */
    fun matrixSize(layer: Int, column: Int, row: Int): Float = when (layer) {
        0 -> 3.5f + ((column + row) % 3 * .5f)
        1 -> 6f + ((column * 3 + row) % 3).toFloat()
        2 -> 12f + ((column * 3 + row) % 3 * 2.5f)
        else -> 28f + ((column * 3 + row * 7) % 4 * 10f)
    }

    /**
     * Continuous piecewise-linear fade: 1 down to y 0.24, then 0.35 at 0.32, 0.12 at 0.5, 0.02 at
     * 0.75, and 0 at 1.
     */
    fun matrixBrightness(yFraction: Float): Float {
        val y = yFraction.coerceIn(0f, 1f)
        val brightness = when {
            y <= .24f -> 1f
            y <= .32f -> 1f - (y - .24f) / .08f * .65f
            y <= .5f -> .35f - (y - .32f) / .18f * .23f
            y <= .75f -> .12f - (y - .5f) / .25f * .1f
            else -> .02f * (1f - y) / .25f
        }
        return brightness.coerceIn(0f, 1f)
    }

    fun matrixAlpha(yFraction: Float, layer: Int = 1): Float =
        matrixBrightness(yFraction) * matrixWeight(layer)

    /**
     * Layers run from many small slow glyphs (0) to a few large fast ones (3).
     */
    fun matrixColumns(layer: Int): Int = when (layer) {
        0 -> 68
        1 -> 42
        2 -> 18
        else -> 7
    }

    fun matrixRasterScale(layer: Int): Float = when (layer) {
        0 -> 1f
        1 -> .85f
        2 -> .6f
        else -> .55f
    }

    fun matrixStep(layer: Int): Float = when (layer) {
        0 -> 7f
        1 -> 12f
        2 -> 28f
        else -> 88f
    }

    fun matrixWeight(layer: Int): Float = when (layer) {
        0 -> .62f
        1 -> .82f
        2 -> .95f
        else -> 1f
    }

    /**
     * Returns null when time has not advanced past the last published value, and clamps to
     * DURATION once reached.
     */
    fun nextFrame(elapsedMs: Float, publishedMs: Float): Float? = when {
        elapsedMs >= DURATION -> DURATION.toFloat()
        elapsedMs > publishedMs -> elapsedMs
        else -> null
    }

    fun shouldPlay(restoring: Boolean, animationsEnabled: Boolean): Boolean =
        !restoring && animationsEnabled

    fun matrixFade(ms: Float): Float = (ms / 300f).coerceIn(0f, 1f)

    /**
     * 127 is prime and 13 is not a multiple of it, so only multiples of 127 are white; ms is
     * unused.
     */
    fun matrixWhite(index: Int, ms: Float): Boolean = index * 13 % 127 == 0

    /**
     * White glyphs take a digit; the others are frozen at time 0.
     */
    fun matrixCharacter(index: Int, ms: Float): String =
        if (matrixWhite(index, ms)) codeGlyphs[index.floorMod(10)] else codeCharacter(index, 0f)

    fun codeCharacter(index: Int, ms: Float): String =
        codeGlyphs[(index * 7 + (ms / 140f).toInt()).floorMod(codeGlyphs.size)]

    /**
     * p 0.5 gives 8.25, and doubling then rounding gives 17, so 8.5.
     */
    fun codeSize(p: Float): Float =
        // Rounded to 0.5 steps.
        (12f - p.coerceIn(0f, 1f) * 7.5f).let(::roundToHalf)

    /**
     * Start falls in 3500 to 4120 ms; the end adds 1150 to 1800, capped at DOT_CODE_LAND.
     */
    fun dotCodeStart(index: Int): Float = DOT_CODE_START + dotNoise(index, 1) * 620f

    fun dotCodeEnd(index: Int): Float =
        (dotCodeStart(index) + 1_150f + dotNoise(index, 2) * 650f).coerceAtMost(DOT_CODE_LAND.toFloat())

    /**
     * The span is at least 1150 because the latest start plus 1150 is below the cap, so the
     * division is safe. The result is smoothstep-eased.
     */
    fun dotCodeProgress(ms: Float, index: Int): Float {
        val span = dotCodeEnd(index) - dotCodeStart(index)
        val t = ((ms - dotCodeStart(index)) / span).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    // Hyperbolic depth falloff, 1 at p = 0 down to 0 at p = 1.
    private fun dotDepth(p: Float, index: Int): Float {
        val z0 = 1.2f + dotNoise(index, 3) * 2.4f
        val near = 1f / (1f + z0)
        return (1f / (1f + z0 * p) - near) / (1f - near)
    }

    /**
     * Starts 1.05 to 1.7 units to a hash-chosen side and reaches target as depth hits 0.
     */
    fun dotCodeX(ms: Float, index: Int, target: Float): Float {
        val p = dotCodeProgress(ms, index)
        val depth = dotDepth(p, index)
        val side = if (dotNoise(index, 4) < .5f) -1f else 1f
        val lineFraction = 1.05f + dotNoise(index, 5) * .65f
        return target + side * lineFraction * depth
    }

    /**
     * Vertical spread is within ±0.7 of target.
     */
    fun dotCodeY(ms: Float, index: Int, target: Float): Float {
        val p = dotCodeProgress(ms, index)
        val depth = dotDepth(p, index)
        val spread = (dotNoise(index, 6) - .5f) * 1.4f
        return target + spread * depth
    }

    /**
     * Shrinks from 112.6 to 182.6 down to 2.6.
     */
    fun dotCodeSize(ms: Float, index: Int): Float =
        (110f + dotNoise(index, 7) * 70f) * dotDepth(dotCodeProgress(ms, index), index) + 2.6f

    /**
     * Facing stays in [0.22, 1].
     */
    fun dotCodeFace(ms: Float, index: Int): Float {
        val p = dotCodeProgress(ms, index)
        val cycle = abs(cos((1f - p) * PI.toFloat() * (.4f + dotNoise(index, 8))))
        return .22f + cycle * .78f
    }

    /**
     * Spin of ±100 to 350 decays to 0 at the end.
     */
    fun dotCodeTilt(ms: Float, index: Int): Float {
        val direction = if (dotNoise(index, 9) < .5f) -1f else 1f
        return direction * (100f + dotNoise(index, 10) * 250f) *
            (1f - dotCodeProgress(ms, index))
    }

    /**
     * Ramps over the 100 ms ending at DOT_SETTLED.
     */
    fun dotReveal(ms: Float): Float = ((ms - (DOT_SETTLED - 100)) / 100f).coerceIn(0f, 1f)

    /**
     * Picks the last letter whose start is at or below x * 581; x 0.3 gives 174.3, letter 1;
     * negative x gives 0.
     */
    fun letterAt(x: Float): Int {
        val px = x * 581f
        return starts.indices.lastOrNull { px >= starts[it] }?.coerceAtLeast(0) ?: 0
    }

    /**
     * Hits the letter-1 column within the top 42 of 120 rows.
     */
    fun isDot(x: Float, y: Float): Boolean {
        val px = x * 581f
        val py = y * 120f
        return px >= 150f && px < 180f && py < 42f
    }

    /**
     * Letter n runs from 550 + 430n for 1250 ms; letter 2 spans 1410 to 2660.
     */
    fun progress(ms: Float, letter: Int): Float =
        ((ms - 550f - letter * 430f) / LETTER_DURATION).coerceIn(0f, 1f)

    fun reveal(ms: Float, letter: Int): Float =
        ((progress(ms, letter) - .78f) / .22f).coerceIn(0f, 1f)

    /**
     * Smoothstep fade from 1 to 0 between 6000 and 7000 ms.
     */
    fun opacity(ms: Float): Float {
        val t = ((ms - 6_000f) / 1_000f).coerceIn(0f, 1f)
        return 1f - t * t * (3f - 2f * t)
    }

    fun scale(ms: Float): Float =
        1f

    /**
     * Ramps from IMPACT over 650 ms.
     */
    fun impact(ms: Float): Float = ((ms - IMPACT) / 650f).coerceIn(0f, 1f)

    /**
     * Cubic ease toward target plus a wobble weighted by t², both 0 at p = 1, so the result ends
     * exactly on target.
     */
    fun x(p: Float, target: Float, phase: Float, orbit: Float): Float {
        val t = 1f - p
        return target + (cos(phase) * orbit - target) * t * t * t +
            sin(p * PI.toFloat() * 2f + phase) * t * t * .28f
    }

    /**
     * Mirrors x with the orbit vertically squashed to 0.65 and a smaller 0.16 wobble.
     */
    fun y(p: Float, target: Float, phase: Float, orbit: Float): Float {
        val t = 1f - p
        return target + (sin(phase) * orbit * .65f - target) * t * t * t +
            cos(p * PI.toFloat() * 2f + phase) * t * t * .16f
    }

    /**
     * Integer multiply-xorshift hash; multiplication wraps on overflow, and the 24 bits after the
     * shift map to [0, 1].
     */
    private fun dotNoise(index: Int, salt: Int): Float {
        var value = index * 374_761_393 + salt * 668_265_263
        value = (value xor (value ushr 13)) * 1_274_126_177
        return ((value ushr 8) and 0xFFFFFF) / 16_777_215f
    }

    /**
     * Keeps glyph indices non-negative for negative inputs.
     */
    private fun Int.floorMod(modulus: Int): Int {
        val remainder = this % modulus
        return if (remainder < 0) remainder + modulus else remainder
    }

    private fun roundToHalf(value: Float) = (value * 2f).roundToInt() / 2f
}
