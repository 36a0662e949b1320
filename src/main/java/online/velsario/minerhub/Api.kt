/*
 * Wraps the panel's mobile JSON API. Every endpoint method except apkVersion goes through call,
 * which runs on the IO dispatcher and builds each request from the base URL and token read from
 * prefs on every call. It then maps the HTTP status and body into either a JSONObject or an
 * ApiError, so callers only catch ApiError. apkVersion skips this path and turns any failure into
 * an empty string.
 */
package online.velsario.minerhub

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** HTTP-клиент mobile-API панели. */
class Api(private val prefs: Prefs) {

    /**
     * The checks run in a fixed order: transport error, 401, 404 without "ok", unparseable body,
     * then 4xx/5xx without "ok". A 4xx body that contains "ok" is returned as is, so callers must
     * read it themselves. For example, 409 with {"ok":false} reaches the caller, while 409 with {}
     * throws "Ошибка панели (409)".
     */
    private suspend fun call(
        method: String, path: String, body: JSONObject? = null
    ): JSONObject = withContext(Dispatchers.IO) {
        val builder = Request.Builder()
            .url(prefs.panel + path)
            .header("Accept", "application/json")
        // When the token is empty, no Authorization header is sent, which lets the login calls run
        // before any token exists.
        if (prefs.token.isNotEmpty()) {
            builder.header("Authorization", "Bearer ${prefs.token}")
        }
        // Non-GET methods always get a body, "{}" when none is passed, because OkHttp rejects a
        // null body for POST.
        val reqBody = if (method == "GET") null
            else (body ?: JSONObject()).toString().toRequestBody(JSON_TYPE)
        val req = builder.method(method, reqBody).build()
        val (code, text) = try {
            // use closes the response, so the body has to be read inside the block.
            Net.client.newCall(req).execute().use { resp ->
                resp.code to (resp.body?.string() ?: "")
            }
        } catch (e: IOException) {
            propagateCancellation(e)
            throw ApiError(Net.reason(e))
        }
        // This is checked before parsing, so any 401 sets needLogin whatever its body holds.
        if (code == 401) {
            throw ApiError("Войдите заново.", needLogin = true)
        }
        // 404 без "ok" в ответе — панель ещё не знает этот путь
        if (code == 404 && !text.contains("\"ok\"")) {
            throw ApiError("Эта вкладка заработает после обновления панели на сервере.")
        }
        // A body that is not JSON is reported as unavailable for codes 500 and up, and as an
        // unclear answer otherwise.
        val obj = try {
            JSONObject(text)
        } catch (e: Exception) {
            throw ApiError(
                if (code >= 500) "Панель временно недоступна ($code)"
                else "Панель ответила непонятно ($code)")
        }
        if (code >= 400 && !obj.has("ok")) {
            throw ApiError("Ошибка панели ($code)")
        }
        obj
    }

    suspend fun loginBegin() = call("POST", "/api/app/login/begin")
    suspend fun loginPassword(password: String) = call(
        "POST", "/api/app/login/password", JSONObject().put("password", password))
    /** Вход email+паролем. */
    suspend fun loginEmail(email: String, password: String) = call(
        "POST", "/api/app/login/password",
        JSONObject().put("email", email).put("password", password))
    /** Регистрация панельной учётки. */
    suspend fun register(email: String, password: String) = call(
        "POST", "/api/app/login/register",
        JSONObject().put("email", email).put("password", password))
    /**
     * This is a GET, so the code travels only in the query string.
     */
    suspend fun loginWait(code: String) = call(
        "GET", "/api/app/login/wait?code=$code")

    suspend fun me() = call("GET", "/api/app/me")
    suspend fun farm() = call("GET", "/api/app/farm")
    suspend fun rig(id: Int) = call("GET", "/api/app/rigs/$id")
    suspend fun command(id: Int, action: String) = call(
        "POST", "/api/app/rigs/$id/command", JSONObject().put("action", action))

    suspend fun rigHistory(id: Int, hours: Int) =
        call("GET", "/api/app/rigs/$id/history?hours=$hours")
    suspend fun farmHistory(hours: Int) =
        call("GET", "/api/app/history?hours=$hours")
    suspend fun rigJournal(id: Int) =
        call("GET", "/api/app/journal?rig=$id")
    suspend fun setAutofan(id: Int, on: Boolean) = call(
        "POST", "/api/app/rigs/$id/autofan", JSONObject().put("on", on))
    suspend fun setFlight(id: Int, flightId: Int) = call(
        "POST", "/api/app/rigs/$id/flight",
        JSONObject().put("flight_id", flightId))
    /** Разгон одной карты: gpu уходит единственным элементом массива gpus. */
    suspend fun setOc(id: Int, gpu: JSONObject) = call(
        "POST", "/api/app/rigs/$id/oc", JSONObject().put("gpus", JSONArray().put(gpu)))
    suspend fun events(after: Long) = call("GET", "/api/app/events?after=$after")

    suspend fun flights() = call("GET", "/api/app/flights")
    suspend fun wallets() = call("GET", "/api/app/wallets")
    /**
     * The default before of 0 is sent literally as before=0.
     */
    suspend fun journal(before: Long = 0) =
        call("GET", "/api/app/journal?before=$before")

    /** Версия актуального APK панели (GET /download/MinerHub-apk.version), пустая строка при ошибке. */
    suspend fun apkVersion(): String = withContext(Dispatchers.IO) {
        // Unlike call, this request sends no Authorization or Accept header. Any non-200 status or
        // exception yields "".
        try {
            val req = Request.Builder()
                .url(prefs.panel + "/download/MinerHub-apk.version").build()
            Net.client.newCall(req).execute().use { r ->
                if (r.code == 200) r.body?.string()?.trim() ?: "" else ""
            }
        } catch (e: Exception) {
            propagateCancellation(e)
            ""
        }
    }
}
