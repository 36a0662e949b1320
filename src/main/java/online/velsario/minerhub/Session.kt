package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Вход состоялся: токен сохранён, разрешение на уведомления и фоновый сервис — при входе. */
fun signedIn(
    prefs: Prefs, activity: MainActivity,
    loggedIn: MutableState<Boolean>, loginBusy: MutableState<Boolean>, token: String,
) {
    prefs.token = token
    loggedIn.value = true
    loginBusy.value = false
    activity.askNotifications()
    WatchService.start(activity)
}

/** Текст ошибки для экрана; 401 (needLogin) закрывает сессию и уводит на логин. */
suspend fun failed(
    prefs: Prefs, activity: MainActivity, loggedIn: MutableState<Boolean>,
    farm: MutableState<JSONObject?>, rig: MutableState<JSONObject?>, rigId: MutableState<Int?>,
    e: Exception,
): String {
    propagateCancellation(e)
    if (e is ApiError && e.needLogin) {
        // An empty token is what onCreate and loggedIn treat as no session.
        prefs.token = ""
        loggedIn.value = false
        farm.value = null
        rig.value = null
        rigId.value = null
        WatchService.stop(activity)
    }
    return e.message ?: "Ошибка"
}
