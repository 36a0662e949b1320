/*
 * Click callback that passes the rig's id to onRig; a missing id becomes zero.
 */
package online.velsario.minerhub

import org.json.JSONObject

internal class RigClick(
    private val onRig: (Int) -> Unit,
    private val rig: JSONObject,
) : () -> Unit {
    override fun invoke() {
        onRig(rig.optInt("id"))
    }
}
