package online.velsario.minerhub

/**
 * One cell of the wordmark's dot, in the same centred, width-normalised units as LogoSpark's x
 * and y; the intro flies a code glyph into it.
 */
internal data class DotCodeCell(
    val x: Float,
    val y: Float,
)
