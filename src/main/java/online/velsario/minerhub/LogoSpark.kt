/*
 * Immutable value for one spark: position, letter, phase, orbit and Compose color.
 */
package online.velsario.minerhub

import androidx.compose.ui.graphics.Color

internal data class LogoSpark(
    val x: Float,
    val y: Float,
    val letter: Int,
    val phase: Float,
    val orbit: Float,
    val color: Color,
)
