/*
 * Appends the next journal page to the loaded list, using the last event's id as the cursor; on
 * failure, failed supplies the tabError text.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState

import org.json.JSONObject

// Подгрузить ещё страницу журнала курсором.
internal suspend fun refreshJournal(
        api: Api,
        journal: MutableState<List<JSONObject>?>,
        journalMore: MutableState<Boolean>,
        prefs: Prefs,
        activity: MainActivity,
        loggedIn: MutableState<Boolean>,
        farm: MutableState<JSONObject?>,
        rig: MutableState<JSONObject?>,
        rigId: MutableState<Int?>,
        tabError: MutableState<String>,
) {
    try {
        // With no events loaded, the cursor is 0, so the first call is journal(0).
        val last = journal.value?.lastOrNull()?.optLong("id") ?: 0L
        val j = api.journal(last)
        val more = list(j, "events")
        journal.value = (journal.value ?: emptyList()) + more
        // A page of 50 events means more may follow; a page of 49 ends paging.
        journalMore.value = more.size >= 50
    } catch (e: Exception) {
        propagateCancellation(e)
        tabError.value = failed(prefs, activity, loggedIn, farm, rig, rigId, e)
    }
}
