/*
 * Fetches farm history from the API for the given index.
 */
package online.velsario.minerhub

import org.json.JSONObject

internal suspend fun loadFarmHistory(api: Api, index: Int): JSONObject = api.farmHistory(index)
