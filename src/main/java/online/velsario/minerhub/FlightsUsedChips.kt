/*
 * Emits one Chip for each string in used, in list order, inside a caller's FlowRow.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class FlightsUsedChips(private val used: List<String>) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // An empty list emits no chips, and a repeated string gets a chip for each occurrence.
        for (value in used) {
            Chip(
                value,
            )
        }
    }
}
