/*
 * Looks up the server's APK version unless one is already stored in update, and stops with a toast
 * if it is not newer than the installed build. Otherwise it sets offer and starts the self-update,
 * writing each progress value into progress.
 */
package online.velsario.minerhub

import android.widget.Toast

import androidx.compose.runtime.MutableState

// --- само-обновление приложения -------------------------------------------

suspend fun startUpdate(api: Api, activity: MainActivity, prefs: Prefs, update: MutableState<String>, offer: MutableState<Boolean>, progress: MutableState<Float>) {
    // A version already in update skips the server check.
    if (update.value.isEmpty()) {
        val v = api.apkVersion()
        if (v.isEmpty() || !newer(v, BuildConfig.VERSION_NAME)) {
            Toast.makeText(activity, "Стоит последняя версия", Toast.LENGTH_SHORT).show()
            return
        }
        update.value = v
    }
    offer.value = true
    activity.selfUpdate(prefs) { progress.value = it }
}
