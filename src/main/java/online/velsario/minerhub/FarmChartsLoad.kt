/*
 * Binds a chart loader to shared hours state; each call reads the hours value current at that
 * moment.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class FarmChartsLoad(
    private val onLoad: suspend (Int) -> JSONObject,
    private val hours: MutableState<Int>,
) {
    suspend operator fun invoke(): JSONObject = onLoad(hours.value)
}
