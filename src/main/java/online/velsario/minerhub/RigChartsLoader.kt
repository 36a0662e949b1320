/*
 * Requests history through onLoad, using the hours value read at call time.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun loadRigCharts(
    onLoad: suspend (String, Int) -> JSONObject,
    hours: MutableState<Int>,
): JSONObject = onLoad("history", hours.value)
