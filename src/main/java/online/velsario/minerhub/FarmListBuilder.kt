/*
 * Packages the farm screen's list inputs into a function object that fills a LazyListScope. Its
 * invoke forwards every stored value, plus the scope, to buildFarmList in a fixed order, so it can
 * be passed wherever a LazyListScope content lambda is expected.
 */
package online.velsario.minerhub

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class FarmListBuilder(
    private val title: String,
    private val subtitle: String,
    private val farm: JSONObject?,
    private val menu: MutableState<Boolean>,
    private val onLogout: () -> Unit,
    private val spacing: Float,
    private val onRefresh: () -> Unit,
    private val rigs: List<JSONObject>,
    private val hours: MutableState<Int>,
    private val onRig: (Int) -> Unit,
    private val expanded: MutableState<Boolean>,
    private val selected: MutableState<Boolean>,
    private val onLoad: suspend (Int) -> JSONObject,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        buildFarmList(
            title, subtitle, farm, menu, onLogout, spacing, onRefresh, rigs,
            hours, onRig, expanded, selected, onLoad, scope,
        )
    }
}
