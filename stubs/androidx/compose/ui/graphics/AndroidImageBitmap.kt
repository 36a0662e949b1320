// Stand-in for the Android-only Bitmap.asImageBitmap() of androidx.compose.ui.graphics: copies the
// bitmap's pixels into an immutable Skia bitmap that the desktop renderer draws without copying.
@file:JvmName("AndroidImageBitmapStandIn")

package androidx.compose.ui.graphics

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Bitmap as SkiaBitmap

fun Bitmap.asImageBitmap(): ImageBitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    // Android's ARGB ints laid out little-endian are Skia's BGRA bytes.
    val bytes = ByteBuffer.allocate(pixels.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    bytes.asIntBuffer().put(pixels)
    val bitmap = SkiaBitmap()
    bitmap.allocPixels(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL))
    bitmap.installPixels(bytes.array())
    bitmap.setImmutable()
    return bitmap.asComposeImageBitmap()
}
