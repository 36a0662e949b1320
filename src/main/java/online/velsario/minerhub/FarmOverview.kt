/*
 * Builds the farm and rig screens from JSON objects. ObsidianFarmOverview reads counts, coins and
 * power figures from one farm object and lays them out in ObsidianCard panels. RigOverviewDial
 * shows one rig's GPU temperature on the same gauge. RigGpuCards lists a rig's GPUs, and its CPU
 * if present, as tiles. AvailabilityDial is the shared gauge: callers pass a value and a total,
 * and it draws the ratio as an arc on a Canvas with text centred over it. No state is kept; every
 * figure is read from the JSON again on each composition, and clicks leave only through the
 * callback parameters.
 */
package online.velsario.minerhub

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import kotlin.math.cos
import kotlin.math.sin

/**
 * Both the state card and its "Открыть воркеры" button call onRigs, while the charts button calls
 * onStats; nothing else is interactive on this screen.
 */
@Composable
fun ObsidianFarmOverview(
    farm: JSONObject,
    onRigs: () -> Unit,
    onStats: () -> Unit
) {
    // optInt gives 0 for a missing key and negatives are raised to 0, so total is never below
    // zero.
    val total = farm.optInt("total").coerceAtLeast(0)
    // Online is clamped into 0..total, so offline below can never go negative; with total 5 and a
    // reported online of 7, online becomes 5 and offline 0.
    val online = farm.optInt("online").coerceIn(0, total)
    val rigs = list(farm, "rigs")
    val offline = total - online
    // A rig counts once toward withAlerts however many entries its flags list holds.
    val withAlerts = rigs.count { list(it, "flags").isNotEmpty() }
    // The checks run in order, so an empty farm wins over everything and alerts outrank rigs that
    // are merely offline; 4 of 5 online with one flagged rig shows the attention message.
    val status = when {
        total == 0 -> "Подключите первый риг в панели"
        withAlerts > 0 -> "Есть риги, которым нужно внимание"
        online < total -> "Часть ригов не на связи"
        else -> "Все риги на связи"
    }
    val violet = C.violet
    val cyan = if (C.dark) Color(0xFF72DCEC) else Color(0xFF007C91)

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Column {
            T("Моя ферма", 26.sp, FontWeight.ExtraBold)
            Spacer(Modifier.height(5.dp))
            T(status, 13.sp, FontWeight.Medium, C.muted)
        }

        // The whole card is the click target and opens the rig list.
        ObsidianCard(onClick = onRigs) {
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically
            ) {
                T("СОСТОЯНИЕ ФЕРМЫ", 11.sp, FontWeight.ExtraBold, C.muted)
                T("Воркеры ›", 12.sp, FontWeight.Bold, violet)
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    Modifier.width(42.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons2.rigs, null, Modifier.size(24.dp), cyan)
                    Spacer(Modifier.height(12.dp))
                    // Read straight from "gpus" without clamping, showing 0 when the key is
                    // absent.
                    T(
                        farm.optInt("gpus").toString(),
                        17.sp, FontWeight.ExtraBold, cyan
                    )
                    T("GPU", 10.sp, color = C.muted)
                }
                // BoxWithConstraints exposes the middle column's maxWidth so the dial can be sized
                // to it.
                BoxWithConstraints(
                    Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // The dial takes 92% of the free width but never more than 224dp; a 200dp
                    // column gives a 184dp dial. The explicit value replaces the dial's default,
                    // so an empty farm reads "0 / 0".
                    AvailabilityDial(
                        online,
                        total,
                        violet,
                        value = "$online / $total",
                        caption = "ригов в сети",
                        size = (maxWidth * 0.92f).coerceAtMost(224.dp)
                    )
                }
                Column(
                    Modifier.width(44.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    ToolButton(Icons2.rigs, "Открыть воркеры", onClick = onRigs)
                    ToolButton(Icons2.stats, "Графики фермы", onClick = onStats)
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceEvenly, Alignment.Top
            ) {
                DialCaption("В сети", online.toString(), cyan)
                // Turns amber as soon as any rig is offline.
                DialCaption(
                    "Не в сети", offline.toString(),
                    if (online < total) C.amber else C.muted
                )
                DialCaption(
                    "С тревогами", withAlerts.toString(),
                    if (withAlerts > 0) C.red else C.muted
                )
            }
        }

        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween, Alignment.Top
        ) {
            T("Хешрейт", 16.sp, FontWeight.ExtraBold)
            T("По монетам", 12.sp, FontWeight.Medium, C.muted)
        }

        val coins = list(farm, "coins")
        // With no coins only this placeholder card appears, and chunked on an empty list yields no
        // rows below.
        if (coins.isEmpty()) {
            ObsidianCard {
                T("Монеты ещё не назначены", 14.sp, FontWeight.Bold)
                T(
                    "Охотник выберет безопасную основную монету и безопасную " +
                            "слабую связку с авто-возвратом по здоровью ригов.",
                    12.sp, color = C.muted
                )
            }
        }
        // Coins are laid out two per row; with an odd count the last row holds one card, whose
        // weight makes it span the full width.
        coins.chunked(2).forEach { pair ->
            Row(
                Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // IntrinsicSize.Min on the row plus fillMaxHeight here gives both cards of a pair
                // the height of the taller one.
                pair.forEach { coin ->
                    ObsidianCard(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        ObsidianFarmOverviewCardContent(coin, violet)
                    }
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Uses the preformatted "power" string first; otherwise "power_kw" with " кВт"
            // appended, so "3.2" becomes "3.2 кВт"; otherwise a dash.
            OverviewMetric(
                "Мощность",
                str(farm, "power").ifEmpty {
                    str(farm, "power_kw")
                        .takeIf { it.isNotEmpty() }?.let { "$it кВт" }
                        ?: "—"
                },
                cyan,
                Modifier.weight(1f)
            )
            OverviewMetric(
                "Электричество / сутки",
                str(farm, "day_cost").ifEmpty { "—" },
                violet,
                Modifier.weight(1f)
            )
        }
        val activeGpus = farm.optInt("gpus")
        // When "gpus_total" is missing it defaults to the active count, so the card reads e.g. "6
        // / 6" and stays cyan.
        val farmGpus = farm.optInt("gpus_total", activeGpus)
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Red only when fewer GPUs are working than the farm has.
            OverviewMetric(
                "GPU в работе",
                "$activeGpus / $farmGpus",
                if (activeGpus < farmGpus) C.red else cyan,
                Modifier.weight(1f)
            )
            // An empty "eff" becomes null so the card shows a dash rather than a bare "%".
            val efficiency = str(farm, "eff")
                .takeIf { it.isNotEmpty() }
            OverviewMetric(
                "Принятые шары",
                efficiency?.let { "$it%" } ?: "—",
                violet,
                Modifier.weight(1f)
            )
        }
    }
}

/**
 * Shared panel: fills the width, applies neuSurface and 18dp inner padding, and stacks content
 * top-left.
 */
@Composable
private fun ObsidianCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val shape = RoundedCornerShape(28.dp)
    val fill = if (C.dark) Color(0xFF2B2E3B) else C.card
    Column(
        modifier
            .fillMaxWidth()
            .neuSurface(C.card, 30.dp, C.dark, depth = 11.dp)
            .then(
                if (onClick != null) {
                    // The click modifier is added only when a handler is given, and before
                    // padding, so the padded area also responds to taps.
                    Modifier.clickable(onClick = onClick)
                } else Modifier
            )
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

@Composable
private fun OverviewMetric(
    label: String,
    value: String,
    ink: Color,
    modifier: Modifier
) {
    // Value sits above its smaller muted label inside a card sized by the caller's modifier.
    ObsidianCard(modifier) {
        FitValue(value, ink, 22.sp)
        Spacer(Modifier.height(7.dp))
        T(label, 11.sp, FontWeight.Medium, C.muted)
    }
}

@Composable
private fun DialCaption(
    label: String,
    value: String,
    color: Color
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        T(value, 20.sp, FontWeight.ExtraBold, color)
        T(label, 10.sp, FontWeight.Medium, C.muted)
    }
}

/**
 * Ring gauge: the lit arc covers online / total of a 280° sweep, with tick rings, shaded discs and
 * a centred value and caption layered in a fixed size box.
 */
@Composable
private fun AvailabilityDial(
    online: Int,
    total: Int,
    accent: Color,
    value: String = if (total == 0) "—" else "$online / $total",
    caption: String = "ригов на связи",
    size: Dp = 224.dp
) {
    val track = C.track
    val card = C.card
    Box(
        Modifier
            .size(size)
            .semantics(mergeDescendants = true) {
                // Descendants are merged so accessibility services read one phrase, such as "3 /
                // 4, ригов в сети".
                contentDescription = "$value, $caption"
            },
        contentAlignment = Alignment.Center
    ) {
        // Background disc, inset 3.5% of the size on each side (7.84dp for 224dp).
        Box(
            Modifier
                .fillMaxSize()
                .padding(size * 0.035f)
                .neuSurface(card, 1000.dp, C.dark, true, 12.dp)
        )
        Canvas(Modifier.fillMaxSize()) {
            // Canvas angles run clockwise from the positive x axis, so 130° to 410° leaves an 80°
            // gap centred on the bottom.
            val start = 130f
            val sweep = 280f
            // 0.42 of the shorter side leaves room for the glow and the thick halo stroke inside
            // the canvas.
            val radius = this.size.minDimension * 0.42f
            // Arc length covered by the online share of the dial
            val progress = if (total > 0) online * sweep / total else 0f
            val brush = Brush.radialGradient(
                listOf(
                    accent.copy(alpha = 0.14f),
                    Color.Transparent
                )
            )
            // Soft accent glow reaching 1.2 times the arc radius, drawn first so everything else
            // paints over it.
            drawCircle(
                brush,
                radius * 1.2f
            )
            val arc = Offset(
                center.x - radius,
                center.y - radius
            )
            val arcSize = Size(radius * 2, radius * 2)
            // Full-length track drawn beneath the progress arcs.
            drawArc(
                track, start, sweep, false, arc, arcSize,
                style = Stroke(7.dp.toPx(), cap = StrokeCap.Round)
            )
            // A zero sweep with round caps would still paint a dot, so nothing is drawn when no
            // rig is online; 3 of 4 online gives 3 × 280 / 4 = 210°.
            if (progress > 0f) {
                // Wide translucent stroke acting as a halo under the thin progress line.
                drawArc(
                    accent.copy(alpha = 0.12f),
                    start, progress, false, arc, arcSize,
                    style = Stroke(18.dp.toPx(), cap = StrokeCap.Round)
                )
                // Thin progress line on top, shaded with a sweep gradient from the accent through
                // a light tint and back.
                drawArc(
                    Brush.sweepGradient(
                        listOf(
                            accent,
                            Color(0xFFE4D8FF),
                            accent
                        )
                    ),
                    start, progress, false, arc, arcSize,
                    style = Stroke(5.dp.toPx(), cap = StrokeCap.Round)
                )
            }
            // 49 ticks at index / 48 of the sweep put a tick on both ends of the arc, about 5.8°
            // apart.
            repeat(49) { index ->
                val angle = Math.toRadians(
                    start + sweep * index / 48.0
                )
                val inner = radius * 0.83f
                // Every fourth tick, 13 in all counting both ends, reaches further out than the
                // rest.
                val outer = radius *
                        if (index % 4 == 0) 0.91f else 0.88f
                drawLine(
                    track,
                    Offset(
                        center.x + cos(angle).toFloat() * inner,
                        center.y + sin(angle).toFloat() * inner
                    ),
                    Offset(
                        center.x + cos(angle).toFloat() * outer,
                        center.y + sin(angle).toFloat() * outer
                    ),
                    1.5.dp.toPx()
                )
            }
            // Two concentric filled discs shaded with linear gradients; each later draw paints
            // over the earlier ones.
            drawCircle(
                Brush.linearGradient(
                    listOf(
                        Color.Black.copy(alpha = 0.5f),
                        track,
                        card
                    )
                ),
                radius * 0.94f
            )
            drawCircle(
                Brush.linearGradient(
                    listOf(
                        track,
                        Color.Black.copy(alpha = 0.65f),
                        card
                    )
                ),
                radius * 0.88f
            )
            // Second tick ring, 0.80–0.85 of the radius, drawn over the 0.88 disc and using the
            // same 49 angles.
            repeat(49) { index ->
                val angle = Math.toRadians(
                    start + sweep * index / 48.0
                )
                drawLine(
                    track,
                    Offset(
                        center.x + cos(angle).toFloat() * radius *
                                0.80f,
                        center.y + sin(angle).toFloat() * radius *
                                0.80f
                    ),
                    Offset(
                        center.x + cos(angle).toFloat() * radius *
                                0.85f,
                        center.y + sin(angle).toFloat() * radius *
                                0.85f
                    ),
                    1.dp.toPx()
                )
            }
            // Inner face at 0.74 of the radius, outlined next by a faint accent ring just outside
            // its edge.
            drawCircle(
                Brush.linearGradient(
                    listOf(
                        track,
                        card,
                        card
                    )
                ),
                radius * 0.74f
            )
            drawCircle(
                accent.copy(alpha = 0.5f),
                radius * 0.75f,
                style = Stroke(1.dp.toPx())
            )
        }
        // Centre plate at 59% of the dial size holding the value and caption.
        Column(
            Modifier
                .size(size * 0.59f)
                .neuSurface(card, 1000.dp, C.dark, depth = 8.dp),
            Arrangement.Center,
            Alignment.CenterHorizontally
        ) {
            // Dials smaller than 200dp use the smaller font so the value fits the plate.
            T(
                value,
                if (size < 200.dp) 28.sp else 36.sp,
                FontWeight.ExtraBold
            )
            T(caption, 10.sp, FontWeight.Medium, C.muted)
        }
    }
}

@Composable
fun RigOverviewDial(rig: JSONObject) {
    // Temperature is shown only for an online rig with a non-empty "temp"; every other case shows
    // a dash.
    val online = rig.optBoolean("online")
    val temperature = if (online) str(rig, "temp")
        .takeIf { it.isNotEmpty() } ?: "—" else "—"
    // Keeps only the digits, so "72°C" gives 72 and a dash gives null.
    val number = temperature
        .filter(Char::isDigit)
        .toIntOrNull()
    // Offline or unreadable readings are dimmed; otherwise 80 and above is red, 70–79 amber and
    // lower green.
    val accent = when {
        !online || number == null -> C.dim
        number >= 80 -> C.red
        number >= 70 -> C.amber
        else -> C.green
    }
    ObsidianCard {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The dial is reused with a total of 100, so degrees map straight to the arc: 72 fills
            // 72 × 280 / 100 = 201.6°, values are clamped to 0..100, and a null reading draws no
            // arc.
            AvailabilityDial(
                (number ?: 0).coerceIn(0, 100),
                100,
                accent,
                temperature,
                if (online) "Температура GPU" else "Нет связи"
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(
                Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                // Number and unit are joined with a space; offline rigs show a dash instead.
                val hash = if (online) {
                    "${str(rig, "hash")} ${str(rig, "unit")}"
                } else "—"
                FitValue(hash, C.violet, 23.sp)
                // Prefers the display title and falls back to the raw coin field.
                T(
                    str(rig, "coin_title").ifEmpty {
                        str(rig, "coin")
                    },
                    12.sp,
                    FontWeight.Medium,
                    C.muted
                )
            }
            Column(
                Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                // Offline or empty power both read as a dash.
                val power = if (online) {
                    str(rig, "power").ifEmpty { "—" }
                } else "—"
                FitValue(power, C.green, 23.sp)
                T("Мощность", 12.sp, FontWeight.Medium, C.muted)
            }
        }
    }
}

/**
 * One clickable tile per entry in "gpu_list" that passes that GPU's object to onGpu, then a
 * non-clickable CPU tile if the rig has a "cpu" object.
 */
@Composable
fun RigGpuCards(rig: JSONObject, onGpu: (JSONObject) -> Unit) {
    // The rig's online flag, not any per-GPU field, decides whether each GPU's readings are shown.
    val online = rig.optBoolean("online")
    list(rig, "gpu_list").forEach { gpu ->
        Tile(
            Modifier.fillMaxWidth(),
            padding = PaddingValues(24.dp),
            onClick = { onGpu(gpu) }
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(9.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    T(
                        "GPU ${gpu.optInt("num")}", 11.sp, FontWeight.Bold,
                        C.violet
                    )
                    Spacer(Modifier.width(10.dp))
                    T(
                        str(gpu, "name"), 14.sp,
                        FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    T("›", 24.sp, color = C.muted)
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    listOf(
                        "Температура" to str(gpu, "temp"),
                        "Вентилятор" to str(gpu, "fan"),
                        "Мощность" to str(gpu, "power")
                    ).forEach { (label, value) ->
                        Column(
                            Modifier.weight(1f),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Each reading falls back to a dash when the rig is offline or the
                            // field is empty.
                            T(
                                if (online) value.ifEmpty { "—" } else "—",
                                14.sp,
                                FontWeight.Bold,
                                C.green
                            )
                            T(label, 9.sp, FontWeight.Medium, C.muted)
                        }
                    }
                }
                // Unlike the readings above, hash and unit are joined without an empty-value
                // fallback.
                T(
                    if (online) "${str(gpu, "hash")} ${str(gpu, "unit")}"
                    else "Нет связи",
                    13.sp, FontWeight.Bold, C.violet
                )
            }
        }
    }
    // CPU row, only when the rig reports a CPU
    rig.optJSONObject("cpu")?.let { cpu ->
        Tile(
            Modifier.fillMaxWidth(),
            padding = PaddingValues(24.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
                T(str(cpu, "model").ifEmpty { "Процессор" }, 14.sp, FontWeight.Bold)
                // Hashrate and coin appear only when the rig is online and the CPU reports mining;
                // otherwise a fixed no-data line is shown.
                T(
                    if (online && cpu.optBoolean("mining"))
                        "${str(cpu, "hash")} ${str(cpu, "unit")} · ${str(cpu, "coin")}"
                    else "Процессор · нет данных о майнинге",
                    13.sp, FontWeight.Bold, C.violet)
                // Temperature and power are joined with a dot while online, replaced by "Нет
                // связи" otherwise.
                T(
                    if (online) "${str(cpu, "temp")} · ${str(cpu, "power")}" else "Нет связи",
                    12.sp, color = C.muted)
            }
        }
    }
}
