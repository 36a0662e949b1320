/*
 * Fetches the activity feed through onLoad and returns its events list.
 */
package online.velsario.minerhub

import org.json.JSONObject

internal suspend fun loadRigActivity(
    onLoad: suspend (String, Int) -> JSONObject,
): List<JSONObject> = onLoad("activity", 0).list("events")
