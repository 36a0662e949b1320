@file:JvmName("ApiKt")

package online.velsario.minerhub

import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

const val DEFAULT_PANEL = "https://panel.example"

internal val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

/** optString, который для JSON null отдаёт default (optString даёт "null"). */
fun JSONObject.str(key: String, default: String = ""): String =
    if (has(key) && !isNull(key)) optString(key, default) else default

/** JSONArray панели → List<JSONObject> (пустой список, если ключа нет). */
fun JSONObject.list(key: String): List<JSONObject> {
    val arr = optJSONArray(key) ?: return emptyList()
    // Elements that are not objects are dropped, so the list can be shorter than the array.
    return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
}

/** Numeric JSONArray of a chart (t, hash, power…) → List<Double>; empty when the key is missing. */
fun JSONObject.series(key: String): List<Double> {
    val a = optJSONArray(key) ?: return emptyList()
    return (0 until a.length()).map { a.optDouble(it) }
}

/** Число или null, если ключа нет или он JSON null. */
fun JSONObject.intOrNull(key: String): Int? =
    if (has(key) && !isNull(key)) optInt(key) else null

/** Plain-function form of [JSONObject.str], as most screens call it. */
@JvmName("strOf")
fun str(obj: JSONObject, key: String, default: String = ""): String = obj.str(key, default)

/** Plain-function form of [JSONObject.list]. */
@JvmName("listOf")
fun list(obj: JSONObject, key: String): List<JSONObject> = obj.list(key)
