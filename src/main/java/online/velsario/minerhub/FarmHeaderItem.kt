/*
 * Renders the farm header as a lazy list item, plus a logout confirmation dialog driven by a
 * shared menu flag. Tapping the header sets the flag, which shows the dialog; either button or a
 * dismissal clears it, and only the confirm button also calls onLogout.
 */
package online.velsario.minerhub

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.json.JSONObject

internal class FarmHeaderItem(
    private val farm: JSONObject?,
    private val menu: MutableState<Boolean>,
    private val onLogout: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // With no farm loaded, both counts fall back to zero, so the status line shows zero of
        // zero.
        val online = farm?.optInt("online") ?: 0
        val total = farm?.optInt("total") ?: 0
        Box(Modifier.clickable { menu.value = true }) {
            Header(
                farm?.str("farm") ?: "MinerHub",
                "MinerHub \u00b7 \u0444\u0435\u0440\u043c\u0430",
                farm != null,
                null,
                "$online \u0438\u0437 $total \u043e\u043d\u043b\u0430\u0439\u043d",
            )
        }
        // The flag is MutableState, so this branch recomposes as soon as the header click sets it.
        if (menu.value) {
            AlertDialog(
                onDismissRequest = { menu.value = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            menu.value = false
                            onLogout()
                        }
                    ) { logoutButtonLabel() }
                },
                dismissButton = {
                    TextButton(onClick = { menu.value = false }) { cancelButtonLabel() }
                },
                title = { logoutTitle() },
                text = { logoutText() },
                containerColor = C.card,
            )
        }
    }
}
