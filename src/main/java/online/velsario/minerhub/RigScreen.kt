package online.velsario.minerhub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/** One switchable part of the rig screen (SectionBar, SectionPills). */
class Section(val key: String, val title: String, val icon: ImageVector)

/** Colour of a panel level class: "warn" amber, "hot" red; "ok" and anything else keep default. */
fun levelInk(cls: String, default: Color): Color = when (cls) {
    "warn" -> C.amber
    "hot" -> C.red
    else -> default
}

/** A GPU table value: a dash when the rig is offline or the value is empty. */
fun gpuTableLive(online: Boolean, text: String): String = if (online && text.isNotEmpty()) text else "—"

private val sections = listOf(
    Section("summary", "Сводка", Icons2.summary),
    Section("stats", "Графики", Icons2.stats),
    Section("activity", "События", Icons2.activity),
    Section("flight", "Лист", Icons2.flight),
    Section("oc", "Разгон", Icons2.oc),
    Section("settings", "Управление", Icons2.settings),
)

private val backIcon = strokeIcon("M15 5l-7 7 7 7")

private val commands = listOf(
    "start" to "Запустить", "stop" to "Остановить",
    "restart" to "Перезапустить", "reboot" to "Перезагрузить",
)

private val ocFields = listOf(
    "core" to "Ядро, МГц", "mem" to "Память, МГц",
    "plw" to "Лимит мощности, Вт", "fan_set" to "Вентилятор, %",
)

/**
 * A rig's sections. rig is null while it loads; pending is the action App is running ("" when
 * idle); onLoad(tab, n) loads "history" for n hours or the rig's "activity".
 */
@Composable
fun RigScreen(
    rig: JSONObject?, error: String, pending: String, onBack: () -> Unit,
    onCommand: (String) -> Unit, onFlight: (Int) -> Unit, onOc: (JSONObject) -> Unit,
    onAutofan: (Boolean) -> Unit, onLoad: suspend (String, Int) -> JSONObject,
) {
    var section by remember { mutableStateOf("summary") }
    var ocGpu by remember { mutableStateOf<JSONObject?>(null) }
    var flightDialog by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().background(C.bg).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ToolButton(backIcon, "Назад", onClick = onBack)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                T(rig?.let { str(it, "name") } ?: "Риг", 22.sp, FontWeight.ExtraBold, maxLines = 1)
                if (rig != null) T(str(rig, "worker"), 12.sp, FontWeight.Medium, C.muted, maxLines = 1)
            }
            if (rig != null) {
                val online = rig.optBoolean("online")
                Pill(if (online) "В сети" else "Не в сети", if (online) C.green else C.red)
            }
        }
        if (error.isNotEmpty()) T(error, 13.sp, FontWeight.SemiBold, C.red)
        if (rig == null) {
            if (error.isEmpty()) T("Загрузка…", 14.sp, FontWeight.SemiBold, C.muted)
            return@Column
        }
        Flags(list(rig, "flags").map { str(it, "key") to str(it, "text") })
        SectionBar(sections, section) { section = it }
        SectionPills(sections, section) { section = it }
        when (section) {
            "summary" -> {
                RigOverviewDial(rig)
                GpuTable(rig)
                Tile(Modifier.fillMaxWidth()) {
                    Column {
                        InfoRow("Воркер", str(rig, "worker"))
                        InfoRow("Монета", str(rig, "coin_title").ifEmpty { str(rig, "coin") })
                        InfoRow("Аптайм", str(rig, "uptime"))
                        InfoRow("IP", str(rig, "ip"))
                    }
                }
            }
            "stats" -> RigCharts(onLoad)
            "activity" -> RigActivity(onLoad)
            "flight" -> {
                Tile(Modifier.fillMaxWidth()) {
                    Column {
                        InfoRow("Полётный лист", str(rig, "flight"))
                        InfoRow("Номер листа", str(rig, "flight_id"))
                    }
                }
                PillButton(
                    if (pending == "flight") "…" else "Сменить лист", C.card, C.violet,
                    Modifier.fillMaxWidth(), enabled = pending.isEmpty(),
                ) { flightDialog = true }
            }
            "oc" -> {
                Tile(Modifier.fillMaxWidth(), padding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        T("Автовентилятор", 14.sp, FontWeight.Bold, modifier = Modifier.weight(1f))
                        Switch(rig.optBoolean("autofan"), onAutofan, enabled = pending.isEmpty())
                    }
                }
                T("Нажмите на карту, чтобы изменить разгон", 12.sp, FontWeight.Medium, C.muted)
                RigGpuCards(rig) { ocGpu = it }
            }
            "settings" -> Tile(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Caps("Команды")
                    commands.chunked(2).forEach { pair ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            for ((action, label) in pair) PillButton(
                                if (pending == action) "…" else label, C.card,
                                if (action == "stop" || action == "reboot") C.red else C.blue,
                                Modifier.weight(1f), enabled = pending.isEmpty(),
                            ) { onCommand(action) }
                        }
                    }
                }
            }
        }
    }
    ocGpu?.let { gpu -> OcDialog(gpu, { ocGpu = null }) { ocGpu = null; onOc(it) } }
    if (flightDialog) FlightDialog(str(rig ?: JSONObject(), "flight_id"), { flightDialog = false }) {
        flightDialog = false
        onFlight(it)
    }
}

/** Rows are the GPUs and then the CPU, if the rig has one. */
@Composable
private fun GpuTable(rig: JSONObject) {
    val gpus = list(rig, "gpu_list")
    val cpu = rig.optJSONObject("cpu")
    val online = rig.optBoolean("online")
    val name = GpuNameLabel(gpus)
    val details = GpuDetails(gpus, cpu)
    Tile(Modifier.fillMaxWidth(), padding = PaddingValues(12.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            TableRow(listOf({ Caps("GPU") }, { Caps("Карта") }, { Caps("t°") }, { Caps("Вент") },
                { Caps("Вт") }, { Caps("Хеш") }))
            for (i in 0 until gpus.size + (if (cpu != null) 1 else 0)) TableRow(listOf(
                { name(i) }, { details(i) },
                { GpuTableTempCell(i, gpus, cpu, online) }, { GpuTableFanCell(i, gpus, online) },
                { GpuTablePowerCell(i, gpus, cpu, online) }, { GpuTableHashCell(i, gpus, cpu, online) },
            ))
        }
    }
}

private val columnWeights = listOf(0.9f, 2.4f, 0.8f, 0.8f, 0.7f, 1f)

@Composable
private fun TableRow(cells: List<@Composable () -> Unit>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        cells.forEachIndexed { i, cell -> Box(Modifier.weight(columnWeights[i])) { cell() } }
    }
}

@Composable
private fun RigCharts(onLoad: suspend (String, Int) -> JSONObject) {
    val hours = remember { mutableStateOf(24) }
    var data by remember { mutableStateOf<JSONObject?>(null) }
    var failure by remember { mutableStateOf("") }
    LaunchedEffect(hours.value) {
        failure = try {
            data = loadRigCharts(onLoad, hours)
            ""
        } catch (e: Exception) {
            propagateCancellation(e)
            e.message ?: "Ошибка"
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for ((h, label) in listOf(6 to "6 ч", 24 to "24 ч", 168 to "7 дней")) {
            val sel = hours.value == h
            PillButton(label, if (sel) C.violetBg else C.card, if (sel) C.violet else C.muted,
                Modifier.weight(1f), height = 38.dp) { hours.value = h }
        }
    }
    if (failure.isNotEmpty()) T(failure, 13.sp, FontWeight.SemiBold, C.red)
    data?.let { d ->
        val times = d.series("t").map { it.toLong() }
        LineChart("Хешрейт", str(d, "unit"), times, d.series("hash").map { it.toFloat() }, C.violet)
        LineChart("Температура", "°C", times, d.series("temp").map { it.toFloat() }, C.amber)
        LineChart("Мощность", "кВт", times, d.series("power").map { it.toFloat() }, C.green)
    }
}

@Composable
private fun RigActivity(onLoad: suspend (String, Int) -> JSONObject) {
    var events by remember { mutableStateOf<List<JSONObject>?>(null) }
    var failure by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        try {
            events = loadRigActivity(onLoad)
        } catch (e: Exception) {
            propagateCancellation(e)
            failure = e.message ?: "Ошибка"
        }
    }
    val list = events
    when {
        failure.isNotEmpty() -> T(failure, 13.sp, FontWeight.SemiBold, C.red)
        list == null -> T("Загрузка…", 14.sp, FontWeight.SemiBold, C.muted)
        list.isEmpty() -> ComposableSingletonsScreens.lambda16()
        else -> list.forEach { EventRow(it) }
    }
}

@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}

/** One GPU's overclock; "Применить" sends {num, core, mem, plw, fan_set} once every field is a number. */
@Composable
private fun OcDialog(gpu: JSONObject, onDismiss: () -> Unit, onApply: (JSONObject) -> Unit) {
    val values = remember(gpu) { ocFields.map { mutableStateOf(gpu.optInt(it.first).toString()) } }
    val numbers = values.map { it.value.toIntOrNull() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({
                val body = JSONObject().put("num", gpu.optInt("num"))
                ocFields.forEachIndexed { i, (key, _) -> body.put(key, numbers[i]) }
                onApply(body)
            }, enabled = null !in numbers, content = ComposableSingletonsScreens.lambda17)
        },
        dismissButton = { TextButton(onDismiss, content = ComposableSingletonsScreens.lambda18) },
        title = { T("GPU ${gpu.optInt("num")} · ${str(gpu, "name")}", 17.sp, FontWeight.ExtraBold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ocFields.forEachIndexed { i, (_, label) -> NumberField(label, values[i].value) { values[i].value = it } }
            }
        },
        containerColor = C.card,
    )
}

/**
 * The rig JSON names only its own sheet (flight_id, flight) and RigScreen gets no list of sheets,
 * so another sheet is picked by its number; the panel refuses an unknown one.
 */
@Composable
private fun FlightDialog(current: String, onDismiss: () -> Unit, onApply: (Int) -> Unit) {
    var id by remember { mutableStateOf(current) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({ id.toIntOrNull()?.let(onApply) }, enabled = id.toIntOrNull() != null,
                content = ComposableSingletonsScreens.lambda17)
        },
        dismissButton = { TextButton(onDismiss, content = ComposableSingletonsScreens.lambda11) },
        title = { T("Сменить полётный лист", 17.sp, FontWeight.ExtraBold) },
        text = { NumberField("Номер листа", id) { id = it } },
        containerColor = C.card,
    )
}
