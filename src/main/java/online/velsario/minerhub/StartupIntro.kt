/*
 * Plays a timed intro over a near-black screen. Bright pixels sampled from the wordmark bitmap fly
 * in as tinted code glyphs, and each letter then fades in from a clipped slice of the same bitmap.
 * From 3.5 seconds a second set of dot cells streams to its own targets. A LaunchedEffect advances
 * the shared clock once per frame, and the Canvas reads that clock to place everything through
 * IntroMotion. The clock starts only after the backdrop reports ready and the glyph atlas exists;
 * near the end transition receives the fade amount, and onFinished runs once elapsed time reaches
 * 7000 ms.
 */
package online.velsario.minerhub

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.random.Random

@Composable
fun StartupIntro(
    transition: (Float) -> Unit = {},
    onFinished: () -> Unit,
) {
    // Intro time in milliseconds. Only the effect below writes it; the draw lambdas and the
    // backdrop read it.
    var clock by remember { mutableStateOf(0f) }
    // Set by MatrixBackdrop's callback; together with codeAtlas it gates the start of the
    // timeline.
    var backdropReady by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val darkLogo = remember(context.resources) {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.wordmark_dark,
        ).also { it.prepareToDraw() }
    }
    val logo = remember(darkLogo) { darkLogo.asImageBitmap() }
    // Samples every 8th pixel in both axes. Positions are centred on the logo and expressed in
    // logo-width units, so one multiplier scales both axes. Example: in a 600x120 bitmap, pixel
    // (0, 0) becomes x = -0.5 and y = (-0.5 * 120) / 600 = -0.1.
    val logoPoints = remember(darkLogo) {
        val pixels = IntArray(darkLogo.width * darkLogo.height)
        darkLogo.getPixels(pixels, 0, darkLogo.width, 0, 0, darkLogo.width, darkLogo.height)
        // A fixed seed gives every spark the same phase and orbit on every run.
        val random = Random(4701)
        buildList {
            for (y in 0 until darkLogo.height step 8) {
                for (x in 0 until darkLogo.width step 8) {
                    // Pixels are packed ARGB ints, so shifting by 24, 16, 8 and 0 bits extracts
                    // alpha, red, green and blue.
                    val color = pixels[y * darkLogo.width + x]
                    val brightness = maxOf(
                        color shr 16 and 0xff,
                        color shr 8 and 0xff,
                        color and 0xff,
                    )
                    val normalizedX = x / darkLogo.width.toFloat()
                    val normalizedY = y / darkLogo.height.toFloat()
                    // Keeps only mostly opaque pixels (alpha above 160) with some bright channel.
                    // Pixels inside the dot region are left to dotPoints.
                    if ((color ushr 24) > 160 && brightness > 60 && !IntroMotion.isDot(normalizedX, normalizedY)) {
                        add(
                            LogoSpark(
                                x = normalizedX - 0.5f,
                                y = ((normalizedY - 0.5f) * darkLogo.height) / darkLogo.width,
                                letter = IntroMotion.letterAt(normalizedX),
                                phase = random.nextFloat() * PI.toFloat() * 2f,
                                orbit = 0.8f + random.nextFloat() * 1.15f,
                                color = Color(color),
                            ),
                        )
                    }
                }
            }
        }
    }
    // Uses a denser 5-pixel grid and applies only the alpha test, covering just the dot region
    // that logoPoints skips.
    val dotPoints = remember(darkLogo) {
        buildList {
            for (y in 0 until darkLogo.height step 5) {
                for (x in 0 until darkLogo.width step 5) {
                    val normalizedX = x / darkLogo.width.toFloat()
                    val normalizedY = y / darkLogo.height.toFloat()
                    if (!IntroMotion.isDot(normalizedX, normalizedY) || (darkLogo.getPixel(x, y) ushr 24) <= 160) continue
                    add(
                        DotCodeCell(
                            x = normalizedX - 0.5f,
                            y = ((normalizedY - 0.5f) * darkLogo.height) / darkLogo.width,
                        ),
                    )
                }
            }
        }
    }
    // Stays null until buildCodeAtlas returns. Until then the effect does not start, and
    // drawCodeGlyph draws nothing.
    val codeAtlas by produceState<CodeAtlas?>(null) { value = buildCodeAtlas() }
    // drawCodeGlyph looks filters up with getValue, which throws for a missing key. The three
    // fixed tints used in the Canvas are added here for that reason, and distinct keeps one filter
    // per colour.
    val tintedCode = remember(logoPoints) {
        (logoPoints.map { it.color } + listOf(Color(0xFF68F7B5), Color(0xFFD6FFE9), Color(0xFFB2FFE1)))
            .distinct()
            .associateWith { ColorFilter.tint(it) }
    }
    // Lets the long-running effect call the newest lambdas without being restarted when they
    // change.
    val finishIntro by rememberUpdatedState(onFinished)
    val setTransition by rememberUpdatedState(transition)

    // Restarts whenever either key changes, and returns immediately until both are ready.
    LaunchedEffect(backdropReady, codeAtlas) {
        if (!backdropReady || codeAtlas == null) return@LaunchedEffect
        // Let two frames pass before taking the start time
        withFrameNanos { }
        withFrameNanos { }
        // The start time is the third awaited frame's timestamp, so later frames measure elapsed
        // time from it.
        val startedAt = withFrameNanos { it }
        while (true) {
            var reachedEnd = false
            withFrameNanos { frameTime ->
                val durationScale = coroutineContext[MotionDurationScale]?.scaleFactor ?: 1f
                // A zero or negative scale means animations are off. Time jumps straight to 7000,
                // so the loop ends on its first frame.
                val elapsed = if (durationScale <= 0f) {
                    7000f
                } else {
                    ((frameTime - startedAt).toFloat() / 1_000_000f) / durationScale
                }
                // A null result leaves the clock unchanged for this frame.
                val next = IntroMotion.nextFrame(
                    elapsedMs = elapsed,
                    publishedMs = clock,
                )
                if (next != null) {
                    clock = next
                    // From 6000 ms on, the caller gets the inverse of the fade; for example, an
                    // opacity of 0.25 reports 0.75.
                    if (next >= 6000f) setTransition(1f - IntroMotion.opacity(next))
                }
                // The flag is set inside the frame callback because the loop cannot be broken from
                // within that lambda.
                reachedEnd = elapsed >= 7000f
            }
            if (reachedEnd) break
        }
        // Runs only after a completed loop; if the effect is cancelled first, it is not called.
        finishIntro()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // Reading clock inside the layer block updates the layer's alpha without needing a
                // recomposition.
                alpha = IntroMotion.opacity(clock)
            }
            .background(Color(0xFF000400))
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.Center,
    ) {
        // The clock is passed as a lambda so the backdrop reads its current value. The second
        // callback starts the timeline.
        MatrixBackdrop({ clock }, { backdropReady = true })
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .semantics {
                    contentDescription = "Заставка MinerHub"
                },
        ) {
            // Reads the clock once so every element in this frame uses the same time.
            val value = clock
            val depth = Color(0xFFAE83FF)
            val accent = Color(0xFF30E6DD)
            val center = Offset(size.width * 0.5f, size.height * 0.46f)
            val logoWidth = size.width * 0.82f
            // Keeps the bitmap's aspect ratio at 82 percent of the canvas width.
            val logoHeight = logoWidth * darkLogo.height / darkLogo.width

            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        depth.copy(alpha = 0.09f),
                        accent.copy(alpha = 0.025f),
                        Color.Transparent,
                    ),
                    center = center,
                    radius = size.width * 0.8f,
                ),
                radius = size.width * 0.8f,
                center = center,
            )

            withTransform({
                scale(
                    scaleX = IntroMotion.scale(value),
                    scaleY = IntroMotion.scale(value),
                    pivot = center,
                )
            }) {
                // Draws each spark while its letter is mid-morph. Sparks that have not started or
                // have already landed are skipped.
                logoPoints.forEachIndexed { index, point ->
                    val morph = IntroMotion.progress(value, point.letter)
                    if (morph <= 0f || morph >= 1f) return@forEachIndexed
                    // Both offsets are multiplied by logoWidth because the y values were stored in
                    // logo-width units.
                    val position = Offset(
                        x = center.x + IntroMotion.x(morph, point.x, point.phase, point.orbit) * logoWidth,
                        y = center.y + IntroMotion.y(morph, point.y, point.phase, point.orbit) * logoWidth,
                    )
                    // Fades in over the first 8 percent of the morph and fades out as the letter's
                    // bitmap reveal rises. Example: morph 0.04 with reveal 0.5 gives 0.5 * 0.5 =
                    // 0.25.
                    val opacity = (morph / 0.08f).coerceAtMost(1f) *
                        (1f - IntroMotion.reveal(value, point.letter))
                    // Early in the flight, sparks alternate two greens by letter parity; after 0.4
                    // they take their sampled pixel colour.
                    val tint = if (morph < 0.4f) {
                        if (point.letter % 2 == 0) Color(0xFF68F7B5) else Color(0xFFD6FFE9)
                    } else {
                        point.color
                    }
                    // From morph 0.85 on, the time argument is pinned at 5000, so the glyph stops
                    // changing as it settles.
                    drawCodeGlyph(
                        atlas = codeAtlas,
                        colorFilters = tintedCode,
                        character = IntroMotion.codeCharacter(
                            index,
                            if (morph < 0.85f) value else 5000f,
                        ),
                        x = position.x,
                        y = position.y,
                        color = tint,
                        size = IntroMotion.codeSize(morph),
                        alpha = opacity,
                    )
                }

                // Clip ranges are given in units of a 581-wide, 120-high wordmark
                repeat(8) { letter ->
                    val reveal = IntroMotion.reveal(value, letter)
                    if (reveal <= 0f) return@repeat
                    // Rounding to whole pixels keeps the clip edges and the image offset on the
                    // same pixel grid.
                    val left = (center.x - logoWidth * 0.5f).roundToInt().toFloat()
                    val top = (center.y - logoHeight * 0.5f).roundToInt().toFloat()
                    // Letter 1 is drawn only below 42/120 of the height; the band above it is
                    // drawn later by the restore step.
                    val shownTop = if (letter == 1) top + 42f * logoHeight / 120f else top
                    withTransform({
                        // Converts wordmark units to pixels. Example: a start of 150 with a logo
                        // 1162 px wide gives 150 * 1162 / 581 = 300 px from the left edge.
                        clipRect(
                            left = left + IntroMotion.starts[letter] * logoWidth / 581f,
                            top = shownTop,
                            right = left + IntroMotion.ends[letter] * logoWidth / 581f,
                            bottom = top + logoHeight,
                        )
                    }) {
                        drawImage(
                            image = logo,
                            dstOffset = IntOffset(
                                left.roundToInt(),
                                top.roundToInt(),
                            ),
                            dstSize = IntSize(logoWidth.roundToInt(), logoHeight.roundToInt()),
                            alpha = reveal,
                        )
                    }
                }

                // Dot cells appear only from 3500 ms onward.
                if (value >= 3500f) {
                    dotPoints.forEachIndexed { index, dot ->
                        val morph = IntroMotion.dotCodeProgress(value, index)
                        val targetX = center.x + dot.x * logoWidth
                        val targetY = center.y + dot.y * logoWidth
                        // dotCodeX and dotCodeY take the target as a fraction of the canvas and
                        // return fractions, which are scaled back to pixels here.
                        val flowX = IntroMotion.dotCodeX(value, index, targetX / size.width) * size.width
                        val flowY = IntroMotion.dotCodeY(value, index, targetY / size.height) * size.height
                        val opacity = (morph / 0.08f).coerceAtMost(1f) * (1f - IntroMotion.dotReveal(value))
                        // Translation, rotation and horizontal scale all pivot on the glyph's own
                        // origin, which is why it is drawn at (0, 0).
                        withTransform({
                            translate(left = flowX, top = flowY)
                            rotate(degrees = IntroMotion.dotCodeTilt(value, index), pivot = Offset.Zero)
                            scale(
                                scaleX = IntroMotion.dotCodeFace(value, index),
                                scaleY = 1f,
                                pivot = Offset.Zero,
                            )
                        }) {
                            drawCodeGlyph(
                                atlas = codeAtlas,
                                colorFilters = tintedCode,
                                character = IntroMotion.codeCharacter(index + 711, value),
                                x = 0f,
                                y = 0f,
                                color = Color(0xFFB2FFE1),
                                size = IntroMotion.dotCodeSize(value, index),
                                alpha = opacity,
                            )
                        }
                    }

                    // Draws columns 150 to 180 of the top 42/120 band, the slice withheld from
                    // letter 1, fading in as the dot glyphs fade out.
                    val restore = IntroMotion.dotReveal(value)
                    if (restore > 0f) {
                        val left = (center.x - logoWidth * 0.5f).roundToInt().toFloat()
                        val top = (center.y - logoHeight * 0.5f).roundToInt().toFloat()
                        withTransform({
                            clipRect(
                                left = left + 150f * logoWidth / 581f,
                                top = top,
                                right = left + 180f * logoWidth / 581f,
                                bottom = top + 42f * logoHeight / 120f,
                            )
                        }) {
                            drawImage(
                                image = logo,
                                dstOffset = IntOffset(left.roundToInt(), top.roundToInt()),
                                dstSize = IntSize(logoWidth.roundToInt(), logoHeight.roundToInt()),
                                alpha = restore,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one square cell from the glyph atlas, centred on (x, y) and tinted through a pre-built
 * filter. The colour must be a key in colorFilters.
 */
private fun DrawScope.drawCodeGlyph(
    atlas: CodeAtlas?,
    colorFilters: Map<Color, ColorFilter>,
    character: String,
    x: Float,
    y: Float,
    color: Color,
    size: Float,
    alpha: Float,
) {
    // Nothing is drawn before the atlas exists or while the glyph is fully transparent.
    if (atlas == null || alpha <= 0f) return
    // Glyph order in the atlas, 8 cells per row
    val index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#\$%&*+=<>/{}[]".indexOf(character[0]).coerceAtLeast(0)
    // Converts the dp size to pixels and scales it by the atlas cell size over 48. Example: 12 dp
    // at density 2 with a 96-pixel cell gives 24 * 96 / 48 = 48 px.
    val glyphSize = size.dp.toPx() * atlas.cell / 48f
    withTransform({ translate(x - glyphSize * 0.5f, y - glyphSize * 0.5f) }) {
        // Reads column index % 8 and row index / 8. Example: 'A' is index 10, so its source is (2
        // * cell, 1 * cell). A character missing from the order falls back to index 0.
        drawImage(
            image = atlas.image,
            srcOffset = IntOffset((index % 8) * atlas.cell, (index / 8) * atlas.cell),
            srcSize = IntSize(atlas.cell, atlas.cell),
            dstSize = IntSize(
                glyphSize.roundToInt().coerceAtLeast(1),
                glyphSize.roundToInt().coerceAtLeast(1),
            ),
            alpha = alpha.coerceIn(0f, 1f),
            colorFilter = colorFilters.getValue(color),
            filterQuality = FilterQuality.Low,
        )
    }
}
