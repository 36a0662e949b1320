/*
 * Starts a bot login, opens the returned link through the activity, then polls every two seconds
 * until the server confirms with a token, reports the link expired, or 300 polls pass. Any failure
 * ends up as a message in loginError and clears loginBusy.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Bot login: opens the login link and polls until the login is confirmed or expires. */
suspend fun loginFlow(
    api: Api, activity: MainActivity, prefs: Prefs,
    loggedIn: MutableState<Boolean>, loginBusy: MutableState<Boolean>, loginError: MutableState<String>,
) {
    try {
        val begin = api.loginBegin()
        // A reply without ok set to true aborts with the server's error text, or a default message
        // if there is none.
        if (!begin.optBoolean("ok")) throw ApiError(begin.str("error", "Бот недоступен"))

        activity.open(begin.str("app_url"), begin.str("url"))

        val code = begin.str("code")
        repeat(300) {                    // ~10 min
            delay(2000)
            val r = api.loginWait(code)
            if (r.optBoolean("ok")) {
                signedIn(prefs, activity, loggedIn, loginBusy, r.str("token"))
                // Returning here skips the timeout error thrown after the loop.
                return
            }
            if (r.optBoolean("expired")) throw ApiError("Ссылка входа устарела — нажмите ещё раз.")
        }
        throw ApiError("Не дождались подтверждения — нажмите ещё раз.")
    } catch (e: Exception) {
        propagateCancellation(e)
        // The ApiError texts thrown above are what the user sees, and a null message falls back to
        // the generic one.
        loginError.value = e.message ?: "Ошибка входа"
        loginBusy.value = false
    }
}
