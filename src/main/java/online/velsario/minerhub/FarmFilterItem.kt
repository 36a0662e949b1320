/*
 * Renders the header above the rig list: a single-line search field and a row of three equal-width
 * filter pills. Both controls write directly into the MutableState objects passed in, so the
 * caller that owns them reads the search text and the chosen filter key and recomposes the list.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Поле поиска и фильтры «Все/В сети/Проблемы» над списком ригов.
 */
internal class FarmFilterItem(
    private val search: MutableState<String>,
    private val rigFilter: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = search.value,
            onValueChange = { search.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Имя воркера или риг") },
            shape = RoundedCornerShape(24.dp),
            singleLine = true
        )
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each pair is a stored filter key and its visible label. rigFilter holds the key, so
            // a value of "online" highlights the middle pill, and a value matching no key leaves
            // all three pills unselected.
            listOf("all" to "Все", "online" to "В сети", "issues" to "Проблемы").forEach { (value, label) ->
                val selected = rigFilter.value == value
                // A tap only sets the key. The selected colours follow on the next recomposition
                // because rigFilter is state.
                PillButton(
                    text = label,
                    color = if (selected) C.violetBg else C.card,
                    textColor = if (selected) C.violet else C.muted,
                    modifier = Modifier.weight(1f)
                ) { rigFilter.value = value }
            }
        }
    }
}
