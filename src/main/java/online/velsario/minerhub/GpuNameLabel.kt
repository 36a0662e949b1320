/*
 * Draws the label column for a table row, using the same index split as GpuDetails. An index
 * inside the GPU list gives "GPU" plus the card number, with the bus id beneath it when one is
 * present. Any later index is labeled "CPU".
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

class GpuNameLabel(private val gpus: List<JSONObject>) {
    @Composable
    operator fun invoke(index: Int) {
        if (index < gpus.size) {
            val obj = gpus[index]
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Prefers num and falls back to index, then to 0 if neither key exists; for
                // example, with num missing and index 2, the label is "GPU2".
                T(
                    text = "GPU" + obj.optInt("num", obj.optInt("index")),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = C.muted,
                    maxLines = 1,
                )
                // Hide the bus id when it is empty or only a placeholder dash
                var s: String? = str(obj, "bus")
                if (s.isNullOrEmpty() || s == "—") {
                    s = null
                }
                if (s != null) {
                    T(
                        text = s,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.Normal,
                        color = C.dim,
                        maxLines = 1,
                    )
                }
            }
        } else {
            // This label appears for every index past the GPU list, even when GpuDetails draws
            // nothing because no CPU object was given.
            T(
                text = "CPU",
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                color = C.muted,
                maxLines = 1,
            )
        }
    }
}
