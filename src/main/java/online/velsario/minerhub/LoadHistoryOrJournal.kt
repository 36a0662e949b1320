/*
 * Loads rig history for tab "history"; any other tab loads the journal, ignoring index.
 */
package online.velsario.minerhub

import org.json.JSONObject

internal suspend fun loadHistoryOrJournal(api: Api, id: Int, tab: String, index: Int): JSONObject {
    // Единая загрузка истории майнера/журнала.
    return if (tab == "history") api.rigHistory(id, index) else api.rigJournal(id)
}
