package online.velsario.minerhub

import androidx.compose.ui.graphics.ImageBitmap

/** A rasterized image with its layer index and height in dp. */
data class MatrixRaster(val image: ImageBitmap, val layer: Int, val heightDp: Float)
