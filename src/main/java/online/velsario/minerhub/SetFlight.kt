/*
 * Passes id and flight to Api.setFlight and returns its JSONObject result unchanged.
 */
package online.velsario.minerhub

import org.json.JSONObject

suspend fun setFlight(api: Api, id: Int, flight: Int): JSONObject = api.setFlight(id, flight)
