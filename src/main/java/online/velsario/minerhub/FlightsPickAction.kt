/*
 * Wraps one JSON item as a no-argument callback that hands the item and shared pick state to
 * setPick.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class FlightsPickAction(
    private val item: JSONObject,
    private val pickState: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        select()
    }

    fun select() {
        setPick(pickState, item)
    }

}
