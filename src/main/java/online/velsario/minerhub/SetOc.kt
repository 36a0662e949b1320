/*
 * Passes id and the caller-built JSON body to Api.setOc and returns its result unchanged.
 */
package online.velsario.minerhub

import org.json.JSONObject

suspend fun setOc(
  api: Api,
  id: Int,
  body: JSONObject,
): JSONObject = api.setOc(id, body)
