/*
 * Pairs an atlas image with its square cell size in pixels.
 */
package online.velsario.minerhub

import androidx.compose.ui.graphics.ImageBitmap

data class CodeAtlas(val image: ImageBitmap, val cell: Int = 64)
