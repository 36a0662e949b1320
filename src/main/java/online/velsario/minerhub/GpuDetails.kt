/*
 * Draws the detail column for one table row, chosen by index. An index inside the GPU list shows
 * that card's name, colored by vendor, then up to two dot-separated lines of memory and board
 * fields. An index at or past the list end shows the CPU object instead, if one is given: its
 * model and, when mining, its coin. If the index is past the GPUs and cpu is null, nothing is
 * drawn. Any detail line whose parts are all empty is left out rather than drawn blank.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

class GpuDetails(private val gpus: List<JSONObject>, private val cpu: JSONObject?) {
    @Composable
    operator fun invoke(index: Int) {
        // A negative index also passes this test and would fail at the list lookup, so callers are
        // expected to pass indexes from zero upward.
        if (index < gpus.size) {
            val obj = gpus[index]
            // The vendor is lowercased before an exact match, so "AMD" and "amd" get the same
            // color, but a value like "amd inc" falls through to the default.
            val s = str(obj, "vendor").lowercase()
            val l = if ("amd" == s) {
                Color(0xFFF0544AL)
            } else if ("nvidia" == s) {
                Color(0xFF76B900L)
            } else {
                C.blue
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                T(
                    text = str(obj, "name"),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = l,
                    maxLines = 1,
                )
                // Splitting on single spaces leaves empty pieces where spaces repeat; filtering
                // them out turns "x  y" into "x · y".
                val memParts = str(obj, "mem_vendor").split(" ").filter { item -> item.isNotEmpty() }
                    .joinToString(" · ")
                // If mem_vendor is blank, the memory part is empty and is dropped, so the line
                // shows only the vram value, or is skipped when both are empty.
                val list = listOf(memParts, str(obj, "vram")).filter { item -> item.isNotEmpty() }
                if (list.isNotEmpty()) {
                    T(
                        text = list.joinToString(" · "),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        color = C.muted,
                        maxLines = 1,
                    )
                }
                val list1 =
                    listOf(str(obj, "maker"), str(obj, "vbios"), str(obj, "pl")).filter { item ->
                        item.isNotEmpty()
                    }
                if (list1.isNotEmpty()) {
                    T(
                        text = list1.joinToString(" · "),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal,
                        color = C.dim,
                        maxLines = 1,
                    )
                }
            }
        } else if (cpu != null) {
            val obj = cpu
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                T(
                    text = str(obj, "model"),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF6AA9FFL),
                    maxLines = 1,
                )
                // A missing mining key reads as false, so the coin line is shown only when the
                // flag is set.
                if (obj.optBoolean("mining")) {
                    T(
                        text = str(obj, "coin"),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        color = C.muted,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
