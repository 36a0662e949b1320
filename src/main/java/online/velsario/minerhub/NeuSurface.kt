/*
 * Draws a soft raised or sunken panel behind a composable and clips the following content to the
 * same rounded shape. Inside drawWithCache, the fill, the shadows, a gradient sheen and a gradient
 * border are painted once into an ARGB bitmap that is larger than the element by pad on every
 * side. Blurred shadows that spill past the bounds are therefore kept. Each frame only draws the
 * cached bitmap shifted back by pad. The clip comes after drawWithCache in the chain, so it does
 * not cut off the shadows.
 */
package online.velsario.minerhub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil

/**
 * Soft neumorphic surface: fill, shadows and border are rendered into a padded bitmap
 * that is drawn behind the element.
 */
fun Modifier.neuSurface(
    color: Color,
    radius: Dp = 28.dp,
    dark: Boolean = true,
    inset: Boolean = false,
    depth: Dp = 10.dp,
): Modifier = this.drawWithCache {
        val width = size.width
        val height = size.height
        val depthPx = depth.toPx().coerceAtLeast(1f)
        // Padding is three times the depth, rounded up, to leave room for shadow blur and offset.
        // With the default 10.dp at density 2, depthPx is 20 and pad is 60 px per side.
        val pad = ceil(depthPx * 3f).toInt()
        // The corner radius is capped at half the shorter side. For a 100×40 px element with 28.dp
        // at density 2 (56 px), the radius becomes 20 px, which gives pill ends.
        val cornerPx = radius.toPx().coerceAtMost(minOf(width, height) / 2f)

        // Shifts each RGB channel by amount on the 0..1 scale, clamps it, and keeps the original
        // alpha; the result lightens or darkens the gradient stops.
        fun shade(amount: Float): Int = Color(
            red = (color.red + amount).coerceIn(0f, 1f),
            green = (color.green + amount).coerceIn(0f, 1f),
            blue = (color.blue + amount).coerceIn(0f, 1f),
            alpha = color.alpha,
        ).toArgb()

        // Nothing is drawn when either side is under one pixel.
        if (width < 1f || height < 1f) {
            onDrawBehind { }
        } else {
            val bitmap = Bitmap.createBitmap(
                ceil(width).toInt() + pad * 2,
                ceil(height).toInt() + pad * 2,
                Bitmap.Config.ARGB_8888,
            )
            val buffer = Canvas(bitmap)
            val padPx = pad.toFloat()
            // Moves the element's origin to (pad, pad), so shadows can be drawn at negative
            // element coordinates.
            buffer.translate(padPx, padPx)
            val bounds = RectF(0f, 0f, width, height)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val fillArgb = color.toArgb()
            val dark1 = if (dark) 0x995D647D.toInt() else 0xFFFFFFFF.toInt()
            val light1 = if (dark) 0xF0070A12.toInt() else 0x60445370
            val offset = depthPx * 0.65f

            // The raised look draws the same rounded rect twice. The first shadow goes up-left;
            // the second has a wider blur and goes down-right, reaching further vertically.
            // Clearing the shadow afterwards keeps it off the gradient fill and the border.
            if (!inset) {
                paint.color = fillArgb
                paint.setShadowLayer(depthPx, -offset, -offset, dark1)
                buffer.drawRoundRect(bounds, cornerPx, cornerPx, paint)
                paint.setShadowLayer(depthPx * 1.25f, offset, offset * 1.3f, light1)
                buffer.drawRoundRect(bounds, cornerPx, cornerPx, paint)
                paint.clearShadowLayer()
            }

            // The diagonal runs from the top-left to (0.65·width, height). The first stop is
            // lighter when raised and darker when inset, the base colour sits at 45%, and the end
            // is slightly darker. This pass covers the flat fill from the shadow passes.
            paint.shader = LinearGradient(
                0f,
                0f,
                width * 0.65f,
                height,
                intArrayOf(
                    shade(if (inset) -0.055f else 0.045f),
                    fillArgb,
                    shade(-0.025f),
                ),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP,
            )
            buffer.drawRoundRect(bounds, cornerPx, cornerPx, paint)
            paint.shader = null

            // Inner shadows come from crest, an even-odd frame between the padded outer rect and
            // the rounded shape. Clipping to container keeps only the parts of its shadows that
            // fall inside the shape. save and restore limit that clip so the border is drawn
            // unclipped.
            if (inset) {
                val container = Path().apply {
                    addRoundRect(bounds, cornerPx, cornerPx, Path.Direction.CW)
                }
                val crest = Path().apply {
                    fillType = Path.FillType.EVEN_ODD
                    addRect(-padPx, -padPx, width + padPx, height + padPx, Path.Direction.CW)
                    addRoundRect(bounds, cornerPx, cornerPx, Path.Direction.CW)
                }
                buffer.save()
                buffer.clipPath(container)
                paint.color = light1
                paint.setShadowLayer(depthPx, offset, offset, light1)
                buffer.drawPath(crest, paint)
                paint.color = dark1
                paint.setShadowLayer(depthPx, -offset, -offset, dark1)
                buffer.drawPath(crest, paint)
                paint.clearShadowLayer()
                buffer.restore()
            }

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1.2f.dp.toPx()
            paint.shader = LinearGradient(
                0f,
                0f,
                width,
                height,
                if (inset) {
                    // A null positions array spreads the three border colours evenly along the
                    // diagonal.
                    intArrayOf(light1, 0x006E758B, dark1)
                } else {
                    intArrayOf(
                        if (dark) 0xB0878EA7.toInt() else -1,
                        0x106E758B,
                        0x18000000,
                    )
                },
                null,
                Shader.TileMode.CLAMP,
            )
            // Shrinking the rect by half the stroke width keeps the whole border inside the
            // element instead of half outside it.
            val half = paint.strokeWidth / 2f
            buffer.drawRoundRect(
                RectF(half, half, width - half, height - half),
                cornerPx,
                cornerPx,
                paint,
            )

            val image = bitmap.asImageBitmap()
            onDrawBehind {
                // Drawing at -pad undoes the bitmap padding, so the painted shape lines up with
                // the element bounds.
                drawImage(image, topLeft = Offset(-pad.toFloat(), -pad.toFloat()))
            }
        }
    }.clip(RoundedCornerShape(radius))
