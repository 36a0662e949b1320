/*
 * Renders a table row's hash-rate cell. Indices inside the GPU list show that GPU's rate, and
 * later indices fall back to the CPU entry. A GPU flagged dead is drawn red. Rows past the list
 * with no CPU render nothing.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun GpuTableHashCell(index: Int, gpus: List<JSONObject>, cpu: JSONObject?, online: Boolean) {
    if (index < gpus.size) {
        T(
            gpuTableLive(online, gpus[index].str("hash")),
            13.sp,
            FontWeight.SemiBold,
            if (gpus[index].optBoolean("dead")) C.red else C.text,
            maxLines = 1
        )
        // Returning here stops GPU rows from also reaching the CPU branch.
        return
    }

    // Rows past the GPU list show the CPU, if there is one.
    if (cpu != null) {
        // The CPU rate counts only when the rig is online and the CPU reports mining. Otherwise a
        // dash replaces it and the unit is hidden.
        val mining = online && cpu.optBoolean("mining")
        Row(verticalAlignment = Alignment.Bottom) {
            T(
                if (mining) cpu.str("hash") else "—",
                13.sp,
                FontWeight.SemiBold,
                maxLines = 1
            )
            if (mining) {
                Spacer(Modifier.width(3.dp))
                T(
                    cpu.str("unit"),
                    10.sp,
                    FontWeight.Normal,
                    C.muted,
                    maxLines = 1
                )
            }
        }
    }
}
