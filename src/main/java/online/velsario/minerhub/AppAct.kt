/*
 * Runs one request and reports it by toast; thrown errors are turned into a message by failed,
 * which also gets the session states loggedIn, farm, rig and rigId.
 */
package online.velsario.minerhub

import android.widget.Toast

import androidx.compose.runtime.MutableState

import org.json.JSONObject

/** Выполняет запрос, показывает ошибку из ответа или "Готово", затем снимает занятость и дёргает обновление. */
suspend fun appAct(block: suspend () -> JSONObject, activity: MainActivity, prefs: Prefs, loggedIn: MutableState<Boolean>, farm: MutableState<JSONObject?>, rig: MutableState<JSONObject?>, rigId: MutableState<Int?>, busy: MutableState<String>, tick: MutableState<Int>) {
    try {
        val b = block()
        // An empty error field is treated as success and shown as "Готово".
        val m = b.str("error")
        Toast.makeText(activity, m.ifEmpty { "Готово" }, Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        propagateCancellation(e)
        Toast.makeText(activity, failed(prefs, activity, loggedIn, farm, rig, rigId, e), Toast.LENGTH_LONG).show()
    }
    // Clearing busy and incrementing tick here, after both branches, ends the busy state and
    // signals a refresh.
    busy.value = ""
    tick.value += 1
}
