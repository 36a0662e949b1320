/*
 * Renders the fan cell of one GPU table row, showing the reading only when it looks like a
 * percentage.
 */
package online.velsario.minerhub

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun GpuTableFanCell(index: Int, gpus: List<JSONObject>, online: Boolean) {
    // A dash appears for rows past the GPU list, for offline rigs, and for readings that do not
    // end in %.
    val spinning = if (
        index < gpus.size &&
        online &&
        gpus[index].str("fan").endsWith("%")
    ) {
        gpus[index].str("fan")
    } else {
        null
    }
    T(
        spinning ?: "—",
        13.sp,
        FontWeight.SemiBold,
        if (spinning != null) levelInk(gpus[index].str("fan_cls"), C.green) else C.muted,
        maxLines = 1
    )
}
