/*
 * Registers or logs in by email and password, then passes the reply token to signedIn; on failure
 * it shows the error text and clears the busy flag.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState

// Вход/регистрация по почте и паролю.
internal suspend fun emailLogin(
        api: Api,
        register: Boolean,
        email: String,
        password: String,
        prefs: Prefs,
        activity: MainActivity,
        loggedIn: MutableState<Boolean>,
        loginBusy: MutableState<Boolean>,
        loginError: MutableState<String>,
) {
    try {
        val r = if (register) api.register(email, password) else api.loginEmail(email, password)
        // A reply whose ok flag is false or absent becomes an ApiError built from its error field.
        if (!r.optBoolean("ok")) throw ApiError(str(r, "error", "Не удалось войти"))
        signedIn(prefs, activity, loggedIn, loginBusy, str(r, "token"))
    } catch (e: Exception) {
        propagateCancellation(e)
        loginError.value = e.message ?: "Ошибка входа"
        loginBusy.value = false
    }
}
