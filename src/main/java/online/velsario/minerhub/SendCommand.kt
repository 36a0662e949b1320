/*
 * Passes id and action straight to Api.command and returns its JSONObject result unchanged,
 * suspending while the call runs.
 */
package online.velsario.minerhub

import org.json.JSONObject

suspend fun sendCommand(api: Api, id: Int, action: String): JSONObject = api.command(id,
    action)
