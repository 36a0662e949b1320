/*
 * Logs in with a password alone and passes the reply token to signedIn; on failure it sets the
 * error text and clears the busy flag.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState

// Вход по паролю.
internal suspend fun passwordLogin(
        api: Api,
        password: String,
        prefs: Prefs,
        activity: MainActivity,
        loggedIn: MutableState<Boolean>,
        loginBusy: MutableState<Boolean>,
        loginError: MutableState<String>,
) {
    try {
        val r = api.loginPassword(password)
        // A false or missing ok raises ApiError with the reply's error text.
        if (!r.optBoolean("ok")) throw ApiError(str(r, "error", "Не удалось войти"))
        signedIn(prefs, activity, loggedIn, loginBusy, str(r, "token"))
    } catch (e: Exception) {
        propagateCancellation(e)
        loginError.value = e.message ?: "Ошибка входа"
        loginBusy.value = false
    }
}
