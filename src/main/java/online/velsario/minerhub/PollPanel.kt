/*
 * Loops forever, refreshing UI state from the API and then sleeping. With a rig selected it
 * fetches only that rig; otherwise it loads the current tab's data and, when needed, the farm.
 * Each pass clears the error states for the view it served on success. On failure,
 * `propagateCancellation` runs before `failed` writes its result into the error state for that
 * view.
 */
package online.velsario.minerhub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.json.JSONObject

suspend fun pollPanel(api: Api , rigIdState: MutableState<Int?> , rigState: MutableState<JSONObject?> , rigErrorState: MutableState<String> , tabState: MutableState<Tab> , flightsState: MutableState<JSONObject?> , walletsState: MutableState<JSONObject?> , journalState: MutableState<List<JSONObject>?> , journalMoreState: MutableState<Boolean> , farmState: MutableState<JSONObject?> , farmAtState: MutableState<Long> , tabErrorState: MutableState<String> , farmErrorState: MutableState<String> , prefs: Prefs , activity: MainActivity , loggedInState: MutableState<Boolean> , ) : Unit {
    // Read once before the loop, so a later change to `rigIdState` only takes effect when this
    // function is started again.
    val rigId = rigIdState.value
    while (true) {
        try {
            if (rigId != null) {
                rigState.value = api.rig(rigId)
                rigErrorState.value = ""
            } else {
                when (tabState.value) {
                    Tab.Flights -> flightsState.value = api.flights()
                    Tab.Wallets -> walletsState.value = api.wallets()
                    Tab.Journal -> {
                        val page = api.journal().list("events")
                        // Keep already loaded entries older than the lowest id of the fresh page
                        val floor = page.map { it.optLong("id") }.minOrNull() ?: Long.MAX_VALUE
                        val first = journalState.value == null
                        val existing = journalState.value ?: emptyList()
                        val keep = existing.filter { it.optLong("id") < floor }
                        journalState.value = page + keep
                        // Set only on the first load; a full page of 50 or more suggests older
                        // entries exist.
                        if (first) journalMoreState.value = page.size >= 50
                    }
                    else -> {}
                }
                // Refetch when the Farm tab is shown, when nothing is loaded yet, or when the last
                // fetch is more than 20 s old.
                if ((tabState.value == Tab.Farm) || farmState.value == null || (System.currentTimeMillis() - farmAtState.value) > 20000L) {
                    farmState.value = api.farm()
                    farmAtState.value = System.currentTimeMillis()
                }
                tabErrorState.value = ""
                farmErrorState.value = ""
            }
        } catch (e: Exception) {
            propagateCancellation(e)
            if (rigId != null) rigErrorState.value = failed(prefs , activity , loggedInState , farmState , rigState , rigIdState , e)
            else if (tabState.value == Tab.Farm) farmErrorState.value = failed(prefs , activity , loggedInState , farmState , rigState , rigIdState , e)
            else tabErrorState.value = failed(prefs , activity , loggedInState , farmState , rigState , rigIdState , e)
        }
        // Example: the Journal tab with no rig selected waits 15 s; tabs without their own
        // interval wait 30 s.
        val delayMs = if (rigId != null) 4000L else if (tabState.value == Tab.Farm) 5000L else if (tabState.value == Tab.Journal) 15000L else 30000L
        delay(delayMs)
    }
}
