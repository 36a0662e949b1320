/*
 * Wraps a suspend chart loader so a lazy list item can render FarmCharts with it.
 */
package online.velsario.minerhub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class FarmChartsItem(private val onLoad: suspend (Int) -> JSONObject) {
    @Composable
    fun LazyItemScope.Content() {
        FarmCharts(onLoad)
    }
}
