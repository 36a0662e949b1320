package online.velsario.minerhub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

// Строка рига в списке; по нажатию передаёт риг в onRig.
class RigItemsAItem(private val items: List<Any?>,
                    private val onRig: (JSONObject) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a JSONObject. A null or any other type fails this cast at
        // composition.
        val rig = items[index] as JSONObject
        RigRow(rig, { onRig(rig) })
    }
}
