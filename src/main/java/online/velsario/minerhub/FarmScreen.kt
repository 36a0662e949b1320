package online.velsario.minerhub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/** Search text and filter value of the rig list: FarmScreen owns them, the filter item edits them. */
private val LocalRigFilter = compositionLocalOf<Pair<MutableState<String>, MutableState<String>>?> { null }

/** Hours of the farm charts, handed by buildFarmList to FarmCharts through FarmChartsItem. */
private val LocalChartHours = compositionLocalOf<MutableState<Int>?> { null }

/** A rig needs attention when the panel reports flags for it (an offline rig carries "offline"). */
private fun needsAttention(rig: JSONObject) = rig.list("flags").isNotEmpty()

/** Вкладка «Ферма»: шапка, обзор, графики, поиск и фильтр, список ригов. */
@Composable
fun FarmScreen(
    status: JSONObject?, error: String, text: String, onRig: (Int) -> Unit,
    onUpdate: () -> Unit, onLogout: () -> Unit, progress: Float,
    onLoad: suspend (Int) -> JSONObject,
) {
    val menu = remember { mutableStateOf(false) }
    val hours = remember { mutableStateOf(24) }
    val charts = remember { mutableStateOf(false) }
    val toRigs = remember { mutableStateOf(false) }
    val search = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf("all") }
    val query = search.value.trim()
    val rigs = (status?.list("rigs") ?: emptyList()).filter { rig ->
        (query.isEmpty() || rig.str("name").contains(query, true) ||
            rig.str("worker").contains(query, true)) &&
            when (filter.value) {
                "online" -> rig.optBoolean("online")
                "issues" -> needsAttention(rig)
                else -> true
            }
    }
    val list = rememberLazyListState()
    // Items above the charts: the header, the notices buildFarmList shows, the overview.
    val top = 2 + listOf(error.isNotEmpty() || text.isNotEmpty(), progress in 0f..1f).count { it }
    LaunchedEffect(charts.value) { if (charts.value) list.animateScrollToItem(top) }
    LaunchedEffect(toRigs.value) {
        if (toRigs.value) {
            list.animateScrollToItem(top + if (charts.value) 1 else 0)
            toRigs.value = false
        }
    }
    CompositionLocalProvider(LocalRigFilter provides (search to filter)) {
        LazyColumn(
            Modifier.fillMaxSize().background(C.bg),
            list,
            PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = FarmListBuilder(
                error, text, status, menu, onLogout, progress, onUpdate, rigs,
                hours, onRig, charts, toRigs, onLoad,
            ),
        )
    }
}

/**
 * The farm list: header, notices (title = error, subtitle = detail text), the update download
 * (spacing = progress 0..1, onRefresh installs once it is loaded), overview, charts while
 * expanded, search and filter, then the rigs that need attention (A) and the rest (B).
 */
fun buildFarmList(
    title: String, subtitle: String, farm: JSONObject?, menu: MutableState<Boolean>,
    onLogout: () -> Unit, spacing: Float, onRefresh: () -> Unit, rigs: List<JSONObject>,
    hours: MutableState<Int>, onRig: (Int) -> Unit, expanded: MutableState<Boolean>,
    selected: MutableState<Boolean>, onLoad: suspend (Int) -> JSONObject, scope: LazyListScope,
) = with(scope) {
    item(key = "header") { with(FarmHeaderItem(farm, menu, onLogout)) { Content() } }
    if (title.isNotEmpty() || subtitle.isNotEmpty()) item(key = "notice") {
        Column {
            if (title.isNotEmpty()) T(title, 13.sp, FontWeight.Bold, C.red)
            if (subtitle.isNotEmpty()) T(subtitle, 12.sp, FontWeight.Medium, C.muted)
        }
    }
    if (spacing in 0f..1f) item(key = "update") {
        val done = spacing >= 1f
        Tile(Modifier.fillMaxWidth(), onClick = if (done) onRefresh else null) {
            Column {
                T(if (done) "Обновление загружено · установить" else "Загрузка обновления ${(spacing * 100).toInt()}%",
                    13.sp, FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                UpdateProgress(spacing)
            }
        }
    }
    if (farm == null) return@with
    item(key = "overview") {
        ObsidianFarmOverview(farm, { selected.value = true }, { expanded.value = !expanded.value })
    }
    if (expanded.value) item(key = "charts") {
        CompositionLocalProvider(LocalChartHours provides hours) {
            with(FarmChartsItem(onLoad)) { Content() }
        }
    }
    item(key = "filter") {
        Column {
            ComposableSingletonsScreens.lambda8()
            Spacer(Modifier.height(8.dp))
            LocalRigFilter.current?.let { (search, filter) -> FarmFilterItem(search, filter)(this@item) }
        }
    }
    if (rigs.isEmpty()) item(key = "none") { ComposableSingletonsScreens.lambda9(this) }
    val open: (JSONObject) -> Unit = { RigClick(onRig, it)() }
    val (alerts, rest) = rigs.partition(::needsAttention)
    val id: (Any?) -> Any = { (it as JSONObject).optInt("id") }
    items(alerts.size, RigItemsAKey(id, alerts), RigItemsAContentType(RigItemsANullKey, alerts)) {
        RigItemsAItem(alerts, open)(this, it)
    }
    items(rest.size, RigItemsBKey(id, rest), RigItemsBContentType(RigItemsBNullKey, rest)) {
        RigItemsBItem(rest, open)(this, it)
    }
}

/** Farm name with its kicker and the online line; [action] sits at the end of the row. */
@Composable
fun Header(title: String, kicker: String, live: Boolean, action: (@Composable () -> Unit)?, status: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Caps(kicker)
            Spacer(Modifier.height(4.dp))
            T(title, 24.sp, FontWeight.ExtraBold, maxLines = 1)
        }
        Pill(status, if (live) C.green else C.dim, pulsing = live)
        action?.invoke()
    }
}

@Composable
fun RowScope.logoutButtonLabel() = ComposableSingletonsScreens.lambda12(this)

@Composable
fun RowScope.cancelButtonLabel() = ComposableSingletonsScreens.lambda13(this)

@Composable
fun logoutTitle() = T("Выйти из аккаунта?", 17.sp, FontWeight.ExtraBold)

@Composable
fun logoutText() = T("Сессия на этом телефоне закончится, уведомления перестанут приходить.", 14.sp,
    FontWeight.Medium, C.muted)

/** Hash and power of the farm over 6, 24 or 72 hours; reloads when the hours change. */
@Composable
fun FarmCharts(onLoad: suspend (Int) -> JSONObject) {
    val hours = LocalChartHours.current ?: remember { mutableStateOf(24) }
    var data by remember { mutableStateOf<JSONObject?>(null) }
    var loading by remember { mutableStateOf(true) }
    LaunchedEffect(hours.value) {
        loading = true
        data = optionalData { FarmChartsLoad(onLoad, hours)() }
        loading = false
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            T("Графики фермы", 16.sp, FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            for (h in listOf(6, 24, 72)) {
                val on = hours.value == h
                Spacer(Modifier.width(6.dp))
                PillButton("$h ч", if (on) C.violetBg else C.card, if (on) C.violet else C.muted,
                    height = 34.dp) { hours.value = h }
            }
        }
        val d = data
        val times = d?.series("t")?.map { it.toLong() } ?: emptyList()
        when {
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth(), color = C.violet, trackColor = C.track)
            d == null || times.isEmpty() -> ComposableSingletonsScreens.lambda10()
            else -> {
                LineChart("Хешрейт", d.str("unit"), times, d.series("hash").map { it.toFloat() }, C.violet)
                LineChart("Мощность", "кВт", times, d.series("power").map { it.toFloat() }, C.green)
            }
        }
    }
}

/** One rig: state icon, name and worker, coin, hashrate, temperature, power and its flags. */
@Composable
fun RigRow(rig: JSONObject, onClick: () -> Unit) {
    val online = rig.optBoolean("online")
    Tile(Modifier.fillMaxWidth(), onClick = onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RigRowIcon(online)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    T(rig.str("name"), 15.sp, FontWeight.ExtraBold, maxLines = 1)
                    T(rig.str("worker"), 12.sp, FontWeight.Medium, C.muted, maxLines = 1)
                }
                if (rig.str("coin").isNotEmpty()) CoinChip(rig.str("coin"))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                T(if (online) "${rig.str("hash")} ${rig.str("unit")}" else "—", 13.sp, FontWeight.Bold, C.violet)
                T(rig.str("temp").ifEmpty { "—" }, 13.sp, FontWeight.Bold, C.muted)
                T(rig.str("power").ifEmpty { "—" }, 13.sp, FontWeight.Bold, C.muted)
            }
            Flags(rig.list("flags").map { it.str("key") to it.str("text") })
        }
    }
}
