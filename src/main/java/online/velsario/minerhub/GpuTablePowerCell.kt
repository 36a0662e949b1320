/*
 * Renders a row's power cell from the GPU at that index, or from the CPU for rows past the GPU
 * list.
 */
package online.velsario.minerhub

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun GpuTablePowerCell(index: Int, gpus: List<JSONObject>, cpu: JSONObject?, online: Boolean) {
    val watts = (if (index < gpus.size) {
        gpus[index].str("power")
    } else {
        cpu?.str("power") ?: ""
    }).replace(" Вт", "")
    T(
        gpuTableLive(online, watts),
        13.sp,
        FontWeight.SemiBold,
        C.muted,
        maxLines = 1
    )
}
