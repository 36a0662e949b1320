/*
 * Renews the stored token through `api.me()`, then checks whether a newer APK exists. A token
 * failure is passed to `failed`, its result is dropped, and the version check still runs. An
 * exception from `apkVersion` is not caught here.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun renewTokenAndCheckUpdate(api: Api , prefs: Prefs , activity: MainActivity , loggedInState: MutableState<Boolean> , farmState: MutableState<JSONObject?> , rigState: MutableState<JSONObject?> , rigIdState: MutableState<Int?> , updateState: MutableState<String> , offerState: MutableState<Boolean> , ) : Unit {
    try {
        val token = api.me().str("token")
        if (token.isNotEmpty()) {
            prefs.token = token
        }
    } catch (e: Exception) {
        propagateCancellation(e)
        failed(prefs , activity , loggedInState , farmState , rigState , rigIdState , e)
    }
    val version = api.apkVersion()
    if (version.isNotEmpty() && newer(version, BuildConfig.VERSION_NAME)) {
        updateState.value = version
        // The update offer is shown unless this exact version was snoozed.
        offerState.value = !prefs.snoozed(version)
    }
}
