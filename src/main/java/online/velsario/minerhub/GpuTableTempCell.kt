/*
 * Renders a row's temperature cell from the GPU at that index, or from the CPU for rows past the
 * GPU list.
 */
package online.velsario.minerhub

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun GpuTableTempCell(index: Int, gpus: List<JSONObject>, cpu: JSONObject?, online: Boolean) {
    // CPU rows use a fixed "ok" level because only GPUs supply temp_cls. The colour applies only
    // while the rig is online.
    val cls = if (index < gpus.size) gpus[index].str("temp_cls") else "ok"
    val text = if (index < gpus.size) {
        gpus[index].str("temp")
    } else {
        cpu?.str("temp") ?: ""
    }
    T(
        gpuTableLive(online, text),
        13.sp,
        FontWeight.SemiBold,
        if (online) levelInk(cls, C.green) else C.muted,
        maxLines = 1
    )
}
