/*
 * Sets a rig's flight through the API, returning its JSON reply.
 */
package online.velsario.minerhub

import org.json.JSONObject

internal suspend fun applyFlight(api: Api, rigId: Int, flightId: Int): JSONObject =
        api.setFlight(rigId, flightId)
