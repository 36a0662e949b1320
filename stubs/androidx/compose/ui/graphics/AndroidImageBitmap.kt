// Stand-in for the Android-only Bitmap.asImageBitmap() of androidx.compose.ui.graphics: copies the
// bitmap's pixels into an image that the desktop renderer draws.
@file:JvmName("AndroidImageBitmapStandIn")

package androidx.compose.ui.graphics

import android.graphics.Bitmap
import java.awt.image.BufferedImage

fun Bitmap.asImageBitmap(): ImageBitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    image.setRGB(0, 0, width, height, pixels, 0, width)
    return image.toComposeImageBitmap()
}
