/*
 * Fills a coin card inside the caller's Column with a header row, then a large hashrate in the
 * accent colour, then a muted device label.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// Содержимое карточки монеты: тикер и название, хешрейт, тип устройства.
@Composable
internal fun ColumnScope.ObsidianFarmOverviewCardContent(coin: JSONObject, violet: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CoinChip(coin.str("ticker"))
        Spacer(Modifier.width(8.dp))
        // The weight gives the name all row width left after the chip and spacer; an empty title
        // falls back to the ticker.
        T(
            coin.str("title").ifEmpty { coin.str("ticker") },
            12.sp,
            FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
    }
    Spacer(Modifier.height(10.dp))
    val hash = coin.str("hash").ifEmpty { "—" }
    // An empty hash still shows the unit after a dash, so hash "" with unit "MH/s" gives "— MH/s".
    FitValue("$hash ${coin.str("unit")}", violet, 23.sp)
    Spacer(Modifier.height(5.dp))
    // optBoolean yields false when "cpu" is absent, so such coins get the "Видеокарты" label.
    T(
        if (coin.optBoolean("cpu")) "Процессор" else "Видеокарты",
        11.sp,
        FontWeight.Medium,
        C.muted,
    )
}
