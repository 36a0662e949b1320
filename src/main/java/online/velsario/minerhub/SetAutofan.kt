/*
 * Passes id and the on flag to Api.setAutofan and returns its JSONObject result unchanged.
 */
package online.velsario.minerhub

import org.json.JSONObject

suspend fun setAutofan(
  api: Api,
  id: Int,
  on: Boolean,
): JSONObject = api.setAutofan(id, on)
