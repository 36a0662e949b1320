/*
 * Renders the item at an index as a RigRow wired to onRig.
 */
package online.velsario.minerhub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

class RigItemsBItem(private val items: List<Any?>,
                    private val onRig: (JSONObject) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a JSONObject, or this cast throws.
        val rig = items[index] as JSONObject
        RigRow(rig, { onRig(rig) })
    }
}
