package online.velsario.minerhub

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer

internal class FlightsUsedChips(private val used: List<String>) :
    Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(p1: FlowRowScope, p2: Composer, p3: Int) {
        // Calls Chip once per entry, in list order; an empty list makes no calls.
        for (value in used) {
            Chip(
                value,
            )
        }
    }
}
