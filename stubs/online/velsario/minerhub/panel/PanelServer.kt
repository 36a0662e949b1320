// Stand-in for the mining-farm panel's mobile API. The real panel is a server that commands mining
// rigs and is not part of this app; this one keeps accounts, tokens, a farm with four rigs,
// flights, wallets and events in memory and answers every path the app calls, for the start and
// the tests. Only the JDK's HttpServer and org.json; every answer is built from the state below.
@file:JvmName("PanelStandIn")

package online.velsario.minerhub.panel

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-memory panel on 127.0.0.1:[port] (0 = any free port). Login codes of the bot login expire
 * after [codeTtlMs]. Requests run on daemon threads; the state is guarded by this object's lock.
 */
class PanelServer(
    port: Int = 0,
    private val apkVersion: String = "1.0.50",
    private val apk: ByteArray = ByteArray(64 * 1024) { (it * 31 % 251).toByte() },
    private val codeTtlMs: Long = 5 * 60_000L,
) {
    private class Gpu(
        val num: Int, val name: String, val maker: String, val memVendor: String, val vram: Int,
        val vbios: String, val pl: Int, val temp: Int, val fan: Int, val watts: Int,
        val hash: Double,
    ) {
        val vendor = if (name.startsWith("RX")) "amd" else "nvidia"
        val dead get() = hash == 0.0
        var core = if (vendor == "amd") 1250 else 100
        var mem = if (vendor == "amd") 1075 else 1200
        var plw = pl
        var fanSet = 0
    }

    private class Cpu(val model: String, val coin: String, val hash: Double, val temp: Int, val watts: Int)

    private class Rig(
        val id: Int, val ip: String, var flightId: Int, val gpus: List<Gpu>, val cpu: Cpu? = null,
        val online: Boolean = true, val accepted: Int, val rejected: Int,
    ) {
        val name = "rig-" + "$id".padStart(2, '0')
        var stopped = false
        var autofan = true
        var upSince = System.currentTimeMillis() - (id * 29 + 47) * 3_600_000L
        val mining get() = online && !stopped
    }

    private class Flight(val id: Int, val name: String, val coins: List<String>, val pool: String)

    private class Code(val made: Long, var confirmed: Boolean = false)

    private val accounts = mutableMapOf(EMAIL to PASSWORD)
    /** token -> email ("" for the panel password and the bot login). */
    private val tokens = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, Code>()
    private val events = mutableListOf<JSONObject>()
    private var lastId = 0L

    private val rigs = listOf(
        Rig(1, "10.0.0.11", 2, accepted = 4120, rejected = 18, gpus = listOf(
            Gpu(0, "RTX 3070", "MSI", "Samsung GDDR6", 8, "94.04.3a", 130, 61, 55, 128, 61.2),
            Gpu(1, "RTX 3070", "MSI", "Samsung GDDR6", 8, "94.04.3a", 130, 63, 58, 131, 60.8),
            Gpu(2, "RTX 3070", "Gigabyte", "Hynix GDDR6", 8, "94.04.25", 130, 64, 60, 130, 61.5),
            Gpu(3, "RTX 3070", "Gigabyte", "Hynix GDDR6", 8, "94.04.25", 130, 60, 52, 126, 60.9))),
        Rig(2, "10.0.0.12", 2, online = false, accepted = 1630, rejected = 9, gpus = listOf(
            Gpu(0, "RTX 3060 Ti", "ASUS", "Samsung GDDR6", 8, "94.04.4b", 120, 58, 50, 118, 52.1),
            Gpu(1, "RTX 3060 Ti", "ASUS", "Samsung GDDR6", 8, "94.04.4b", 120, 57, 48, 116, 51.7))),
        Rig(3, "10.0.0.13", 1, accepted = 2980, rejected = 41, gpus = listOf(
            Gpu(0, "RX 6800", "Sapphire", "Samsung GDDR6", 16, "113-D41201", 170, 84, 95, 168, 78.4),
            Gpu(1, "RX 6800", "Sapphire", "Samsung GDDR6", 16, "113-D41201", 170, 72, 80, 160, 77.9),
            Gpu(2, "RX 6800", "PowerColor", "Hynix GDDR6", 16, "113-D41202", 170, 45, 30, 18, 0.0))),
        Rig(4, "10.0.0.14", 3, accepted = 1210, rejected = 4,
            cpu = Cpu("Ryzen 5 3600", "XMR", 8.1, 58, 65), gpus = listOf(
            Gpu(0, "RTX 3080", "MSI", "Micron GDDR6X", 10, "94.02.42", 220, 66, 62, 218, 98.3))),
    )

    private val flights = listOf(
        Flight(1, "PRL solo", listOf("PRL"), "pearl.pool.example:4444"),
        Flight(2, "QTC main", listOf("QTC"), "qtc.pool.example:3333"),
        Flight(3, "QTC + XMR", listOf("QTC", "XMR"), "qtc.pool.example:3333"),
    )

    private val wallets = listOf(
        Triple("XMR", "Основной", "4AmHx9fBp2QyN7sT1cVwZ3kLr8dE6gJ5uYoPiR4tWqXaLm2Nc7Vb9Kd"),
        Triple("QTC", "Quantus пул", "qtc1q8w3k5v7n2m4x6z9a0s1d3f5g7h9j2k4l6p8r0"),
        Triple("PRL", "Pearl", "prl1zq4e6t8u0i2o4p6a8s0d2f4g6h8j0k2l4z6x8c"),
    )

    init {
        // 70 past events, one per 15 minutes, so the journal holds more than one page of 50.
        val seed = listOf(
            "info" to "Майнер перезапущен", "warn" to "Температура GPU выше 80°",
            "info" to "Риг перезагружен", "error" to "Потеря связи с ригом",
            "info" to "Связь с ригом восстановлена", "warn" to "Пул отклонил шару",
            "info" to "Полётный лист применён",
        )
        val now = System.currentTimeMillis() / 1000
        for (i in 1..70) {
            val (level, text) = seed[i * 3 % seed.size]
            event(rigs[(i - 1) % rigs.size].id, text, level, now - (71 - i) * 900L)
        }
    }

    private val pool = Executors.newCachedThreadPool { r ->
        Thread(r, "panel-stand-in").apply { isDaemon = true }
    }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
        executor = pool
    }

    /** Base address for prefs.panel, e.g. http://127.0.0.1:40123. */
    val url = "http://127.0.0.1:${server.address.port}"

    fun start() = server.start()

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    // ---- accessors for tests (no HTTP) ----

    /** The rig's detail JSON, as GET /api/app/rigs/{id} answers it. */
    @Synchronized
    fun rig(id: Int): JSONObject = detail(rigs.first { it.id == id })

    /** All events, oldest first (copies). */
    @Synchronized
    fun events(): List<JSONObject> = events.map { JSONObject(it.toString()) }

    /** Records an event now, as the panel does when a rig reports something. */
    @Synchronized
    fun addEvent(rigId: Int, text: String, level: String = "info"): JSONObject =
        JSONObject(event(rigId, text, level).toString())

    /** What opening the bot-login url does; false for an unknown or expired code. */
    @Synchronized
    fun confirm(code: String): Boolean {
        val c = live(code) ?: return false
        c.confirmed = true
        return true
    }

    /** The newest login code that login/begin issued, or null. */
    @Synchronized
    fun lastCode(): String? = codes.keys.lastOrNull()

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val q = query(ex.requestURI.rawQuery)
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            when {
                path.startsWith("/api/app/") -> {
                    val body = runCatching { JSONObject(text) }.getOrElse { JSONObject() }
                    val auth = ex.requestHeaders.getFirst("Authorization").orEmpty()
                    val (code, json) = route(ex.requestMethod, path, q, body, auth.removePrefix("Bearer "))
                    send(ex, code, json.toString().toByteArray(), JSON_TYPE)
                }
                path == "/download/MinerHub-apk.version" ->
                    send(ex, 200, apkVersion.toByteArray(), TEXT_TYPE)
                path == "/download/MinerHub.apk" ->
                    send(ex, 200, apk, "application/vnd.android.package-archive")
                path == "/login/confirm" -> {
                    val good = confirm(q["code"].orEmpty())
                    val page = if (good) "Вход подтверждён — вернитесь в приложение."
                        else "Ссылка входа устарела."
                    send(ex, if (good) 200 else 410, page.toByteArray(), TEXT_TYPE)
                }
                else -> send(ex, 404, notFound().toString().toByteArray(), JSON_TYPE)
            }
        } catch (e: Exception) {
            runCatching {
                send(ex, 500, JSONObject().put("error", e.toString()).toString().toByteArray(), JSON_TYPE)
            }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        // The length sets Content-Length; -1 means no body.
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&")
        .filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }

    @Synchronized
    private fun route(
        method: String, path: String, q: Map<String, String>, body: JSONObject, token: String,
    ): Pair<Int, JSONObject> {
        if (!path.startsWith("/api/app/login/") && token !in tokens) {
            return 401 to JSONObject().put("error", "unauthorized")
        }
        RIG_PATH.matchEntire(path)?.let { m ->
            val rig = rigs.find { it.id == m.groupValues[1].toIntOrNull() }
                ?: return 404 to fail("Риг не найден")
            return rigRoute("$method ${m.groupValues[2]}".trim(), rig, q, body)
        }
        val email = body.optString("email").trim().lowercase(Locale.ROOT)
        val password = body.optString("password")
        return 200 to when ("$method $path") {
            "POST /api/app/login/password" -> {
                val good = if (email.isEmpty()) password == PASSWORD else accounts[email] == password
                if (good) signIn(email) else fail("Неверный пароль")
            }
            "POST /api/app/login/register" -> when {
                email.isEmpty() || password.isEmpty() -> fail("Укажите email и пароль")
                email in accounts -> fail("Такой email уже зарегистрирован")
                else -> {
                    accounts[email] = password
                    signIn(email)
                }
            }
            "POST /api/app/login/begin" -> {
                val code = UUID.randomUUID().toString().take(8)
                codes[code] = Code(System.currentTimeMillis())
                ok().put("code", code).put("url", "$url/login/confirm?code=$code")
                    .put("app_url", "tg://resolve?domain=minerhub_bot&start=$code")
            }
            "GET /api/app/login/wait" -> {
                val code = q["code"].orEmpty()
                val c = live(code)
                when {
                    c == null -> JSONObject().put("ok", false).put("expired", true)
                    // The token is handed out once.
                    c.confirmed -> signIn("").also { codes.remove(code) }
                    else -> JSONObject().put("ok", false)
                }
            }
            // A fresh token; the old one stays valid.
            "GET /api/app/me" -> signIn(tokens.getValue(token)).put("farm", FARM)
                .put("email", tokens.getValue(token))
            "GET /api/app/farm" -> farm()
            "GET /api/app/history" -> history(hours(q), null)
            "GET /api/app/journal" -> {
                val rigId = q["rig"]?.toIntOrNull()
                val before = q["before"]?.toLongOrNull() ?: 0L
                page(events.asReversed().filter {
                    (rigId == null || it.optInt("rig_id") == rigId) &&
                        (before <= 0 || it.optLong("id") < before)
                }.take(PAGE))
            }
            "GET /api/app/events" -> {
                val after = q["after"]?.toLongOrNull() ?: 0L
                page(events.filter { it.optLong("id") > after })
            }
            "GET /api/app/flights" -> JSONObject().put("flights", arr(flights) { f ->
                JSONObject().put("id", f.id).put("name", f.name).put("coins", arr(f.coins) { it })
                    .put("pool", f.pool)
                    .put("rigs", arr(rigs.filter { it.flightId == f.id }) { it.name })
            })
            "GET /api/app/wallets" -> JSONObject().put("wallets", arr(wallets.withIndex()) { (i, w) ->
                JSONObject().put("id", i + 1).put("coin", w.first).put("name", w.second)
                    .put("address", w.third)
            })
            else -> return 404 to notFound()
        }
    }

    private fun rigRoute(call: String, r: Rig, q: Map<String, String>, body: JSONObject): Pair<Int, JSONObject> {
        when (call) {
            "GET" -> return 200 to detail(r)
            "GET /history" -> return 200 to history(hours(q), r)
            "POST /command" -> {
                val action = body.optString("action")
                val text = when (action) {
                    "start" -> "Майнер запущен"
                    "stop" -> "Майнер остановлен"
                    "restart" -> "Майнер перезапущен"
                    "reboot" -> "Риг перезагружен"
                    else -> return 200 to fail("Неизвестная команда")
                }
                r.stopped = action == "stop"
                if (action == "reboot") r.upSince = System.currentTimeMillis()
                event(r.id, text)
            }
            "POST /flight" -> {
                val f = flights.find { it.id == body.optInt("flight_id", -1) }
                    ?: return 200 to fail("Нет такого листа")
                r.flightId = f.id
                event(r.id, "Полётный лист: ${f.name}")
            }
            "POST /oc" -> {
                val list = body.optJSONArray("gpus") ?: JSONArray()
                for (i in 0 until list.length()) {
                    val o = list.optJSONObject(i) ?: continue
                    val g = r.gpus.find { it.num == o.optInt("num", -1) }
                        ?: return 200 to fail("Нет такой видеокарты")
                    g.core = o.optInt("core", g.core)
                    g.mem = o.optInt("mem", g.mem)
                    g.plw = o.optInt("plw", g.plw)
                    g.fanSet = o.optInt("fan_set", g.fanSet)
                    event(r.id, "Разгон GPU ${g.num}: core ${g.core}, mem ${g.mem}, " +
                        "PL ${g.plw} W, вентилятор ${g.fanSet}%")
                }
            }
            "POST /autofan" -> {
                r.autofan = body.optBoolean("on")
                event(r.id, if (r.autofan) "Автовентилятор включён" else "Автовентилятор выключен")
            }
            else -> return 404 to notFound()
        }
        return 200 to ok()
    }

    private fun signIn(email: String): JSONObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = email
        return ok().put("token", token)
    }

    private fun live(code: String) =
        codes[code]?.takeIf { System.currentTimeMillis() - it.made < codeTtlMs }

    private fun event(rigId: Int, text: String, level: String = "info",
                      time: Long = System.currentTimeMillis() / 1000): JSONObject {
        val e = JSONObject().put("id", ++lastId).put("time", time).put("rig_id", rigId)
            .put("rig", rigs.find { it.id == rigId }?.name.orEmpty()).put("level", level)
            .put("text", text)
        events += e
        return e
    }

    // ---- state as JSON ----

    private fun coin(r: Rig) = flights.first { it.id == r.flightId }.coins.first()

    private fun Rig.hash() = if (mining) gpus.sumOf { it.hash } else 0.0

    /** Idle cards draw a little while the miner is stopped; an offline rig reports nothing. */
    private fun Rig.watts() = if (mining) gpus.sumOf { it.watts } + (cpu?.watts ?: 0)
        else if (online) gpus.size * IDLE_WATTS else 0

    private fun Rig.flags(): List<Pair<String, String>> = when {
        !online -> listOf("offline" to "Нет связи")
        stopped -> listOf("stopped" to "Остановлен")
        else -> listOfNotNull(
            ("hot" to "Перегрев").takeIf { gpus.any { it.temp >= HOT } },
            ("zero" to "GPU без хешрейта").takeIf { gpus.any { it.dead } },
        )
    }

    private fun summary(r: Rig): JSONObject = JSONObject()
        .put("id", r.id).put("name", r.name).put("worker", r.name.replace("rig", "worker"))
        .put("online", r.online).put("coin", coin(r)).put("hash", hashText(r.hash()))
        .put("unit", UNIT).put("temp", "${r.gpus.maxOf { it.temp }}°")
        .put("power", "${r.watts()} Вт").put("gpus", r.gpus.size)
        .put("flags", arr(r.flags()) { (k, t) -> JSONObject().put("key", k).put("text", t) })

    private fun detail(r: Rig): JSONObject {
        val f = flights.first { it.id == r.flightId }
        val up = (System.currentTimeMillis() - r.upSince) / 60_000
        val o = summary(r).put("coin_title", TITLES[coin(r)]).put("flight_id", f.id)
            .put("flight", f.name).put("autofan", r.autofan).put("ip", r.ip)
            .put("uptime", when {
                !r.online -> "—"
                up >= 1440 -> "${up / 1440} д ${up % 1440 / 60} ч"
                else -> "${up / 60} ч ${up % 60} мин"
            })
            .put("gpu_list", arr(r.gpus) { g ->
                JSONObject().put("num", g.num).put("index", g.num).put("name", g.name)
                    .put("vendor", g.vendor).put("bus", "%02x:00.0".format(g.num + 1))
                    .put("mem_vendor", g.memVendor).put("vram", "${g.vram} ГБ")
                    .put("maker", g.maker).put("vbios", g.vbios).put("pl", "${g.pl} W")
                    .put("temp", "${g.temp}°").put("temp_cls", level(g.temp, 70, HOT))
                    .put("fan", "${g.fan}%").put("fan_cls", level(g.fan, 80, 90))
                    .put("power", "${if (r.mining) g.watts else IDLE_WATTS} Вт")
                    .put("hash", hashText(if (r.mining) g.hash else 0.0)).put("unit", UNIT)
                    .put("dead", g.dead).put("core", g.core).put("mem", g.mem)
                    .put("plw", g.plw).put("fan_set", g.fanSet)
            })
        r.cpu?.let { c ->
            o.put("cpu", JSONObject().put("model", c.model).put("mining", r.mining)
                .put("hash", hashText(if (r.mining) c.hash else 0.0)).put("unit", CPU_UNIT)
                .put("coin", c.coin).put("temp", "${c.temp}°").put("power", "${c.watts} Вт"))
        }
        return o
    }

    private fun farm(): JSONObject {
        val on = rigs.filter { it.online }
        val kw = on.sumOf { it.watts() } / 1000.0
        val accepted = on.sumOf { it.accepted }
        val shares = accepted + on.sumOf { it.rejected }
        // (ticker, cpu) -> summed hash of the rigs that mine it
        val coins = LinkedHashMap<Pair<String, Boolean>, Double>()
        for (r in rigs.filter { it.mining }) {
            coins[coin(r) to false] = (coins[coin(r) to false] ?: 0.0) + r.hash()
            r.cpu?.let { coins[it.coin to true] = (coins[it.coin to true] ?: 0.0) + it.hash }
        }
        val kwText = String.format(Locale.ROOT, "%.2f", kw)
        return JSONObject().put("farm", FARM).put("online", on.size).put("total", rigs.size)
            .put("gpus", rigs.filter { it.mining }.sumOf { r -> r.gpus.count { !it.dead } })
            .put("gpus_total", rigs.sumOf { it.gpus.size })
            .put("coins", arr(coins.entries) { (k, h) ->
                JSONObject().put("ticker", k.first).put("title", TITLES[k.first])
                    .put("hash", hashText(h)).put("unit", if (k.second) CPU_UNIT else UNIT)
                    .put("cpu", k.second)
            })
            .put("power", "$kwText кВт").put("power_kw", kwText)
            .put("day_cost", "${(kw * 24 * KWH_PRICE).roundToInt()} ₽")
            .put("eff", if (shares == 0) "" else String.format(Locale.ROOT, "%.1f", 100.0 * accepted / shares))
            .put("rigs", arr(rigs) { summary(it) })
    }

    /** N hourly points ending now: the current values with a small fixed wobble (none at the last point). */
    private fun history(hours: Int, rig: Rig?): JSONObject {
        val scope = if (rig != null) listOf(rig) else rigs.filter { it.online }
        val hash = scope.sumOf { it.hash() }
        val kw = scope.sumOf { it.watts() } / 1000.0
        val online = scope.count { it.online }
        val now = System.currentTimeMillis() / 1000
        val t = JSONArray(); val h = JSONArray(); val p = JSONArray(); val o = JSONArray()
        val temp = JSONArray()
        for (i in 0 until hours) {
            val ago = hours - 1 - i
            val w = 1 + 0.03 * sin(ago * (0.7 + 0.1 * (rig?.id ?: 0)))
            t.put(now - ago * 3600L)
            h.put(round(hash * w, 10))
            p.put(round(kw * w, 100))
            o.put(online)
            rig?.let { temp.put(round(it.gpus.maxOf { g -> g.temp } * (1 + 0.02 * sin(ago * 0.5)), 10)) }
        }
        val out = JSONObject().put("hours", hours).put("unit", UNIT).put("t", t).put("hash", h)
            .put("power", p).put("online", o)
        return if (rig != null) out.put("temp", temp) else out
    }

    private fun hours(q: Map<String, String>) = (q["hours"]?.toIntOrNull() ?: 24).coerceIn(1, 24 * 31)

    private fun page(list: List<JSONObject>) = JSONObject().put("events", arr(list) { it })

    private fun ok() = JSONObject().put("ok", true)

    private fun fail(error: String) = JSONObject().put("ok", false).put("error", error)

    /** Without "ok", so the app reads it as a path the panel does not know. */
    private fun notFound() = JSONObject().put("error", "not found")

    private inline fun <T> arr(items: Iterable<T>, f: (T) -> Any?): JSONArray =
        JSONArray().also { a -> items.forEach { a.put(f(it)) } }

    private fun round(x: Double, scale: Int) = Math.round(x * scale).toDouble() / scale

    private fun hashText(x: Double) = if (x == 0.0) "0" else String.format(Locale.ROOT, "%.1f", x)

    private fun level(value: Int, warn: Int, hot: Int) =
        if (value >= hot) "hot" else if (value >= warn) "warn" else "ok"

    companion object {
        /** Panel password (password-only login) and the seeded email account's password. */
        const val PASSWORD = "minerhub"
        const val EMAIL = "owner@farm.local"
        const val FARM = "Ферма Север"
        private const val UNIT = "MH/s"
        private const val CPU_UNIT = "kH/s"
        private const val HOT = 80
        private const val IDLE_WATTS = 15
        private const val KWH_PRICE = 10.0
        private const val PAGE = 50
        private const val JSON_TYPE = "application/json; charset=utf-8"
        private const val TEXT_TYPE = "text/plain; charset=utf-8"
        private val RIG_PATH = Regex("/api/app/rigs/(\\d+)(/[a-z]+)?")
        private val TITLES = mapOf("QTC" to "Quantus", "PRL" to "Pearl", "XMR" to "Monero")
    }
}
