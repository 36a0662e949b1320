/*
 * Exercises the rig screen against the in-memory panel. openRig signs in, launches the app,
 * scrolls the farm list to a rig and opens it. Each test then drives one tab with click and checks
 * both the visible text and the rig JSON that panel.rig returns. Toasts are read through
 * Robolectric's ShadowToast, which keeps only the latest one, so a test that waits for the same
 * toast twice resets it in between. Two tests compose pieces directly: the colour and cell
 * helpers, and a RigScreen fed from a mutable JSON state whose dial is judged by counting pixel
 * hues in a captured image.
 */
package online.velsario.minerhub

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import online.velsario.minerhub.panel.PanelServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
class RigTest : AppHost() {
    /**
     * Checks presence once, without waiting: true when at least one semantics node carries exactly
     * this text, since hasText defaults to whole-text matching.
     */
    private fun ComposeUiTest.has(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Signs in, opens the rig from the farm list and waits for its summary. */
    private fun ComposeUiTest.openRig(name: String = "rig-01") {
        signIn()
        launch()
        waitForText(PanelServer.FARM)
        // The farm list is a lazy scrolling list, so a rig further down may not be composed yet;
        // scrolling to it first lets onNodeWithText find it. onNode(hasScrollAction()) requires
        // exactly one scrollable node on screen.
        onNode(hasScrollAction()).performScrollToNode(hasText(name))
        onNodeWithText(name).performClick()
        // Returns only once this label of the rig screen is composed, so callers can read the
        // rig's values straight away.
        waitForText("Температура GPU")
    }

    private fun ComposeUiTest.click(text: String) {
        // The target may sit outside the visible part of a scrolling container, so it is scrolled
        // into view before the click; waitForIdle lets the click's recomposition finish.
        onNodeWithText(text).performScrollTo().performClick()
        waitForIdle()
    }

    /**
     * Polls for up to 10 s until the latest toast has this text. An older toast with the same text
     * would pass at once, which is why tests call ShadowToast.reset before a second wait.
     */
    private fun ComposeUiTest.toast(text: String) =
        waitUntil(timeoutMillis = 10_000) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun opensARigWithItsGpusAndCpuAndGoesBack() = appTest {
        // rig-04 is the panel's only rig with a CPU and has a single RTX 3080, so each value is
        // unambiguous: 66°, 62 % fan, 98.3 MH/s for the card and 8.1 kH/s for the Ryzen.
        openRig("rig-04")
        assertTrue(has("rig-04") && has("worker-04") && has("Ryzen 5 3600") && has("RTX 3080"))
        // The table: one GPU row and the CPU row, with the panel's live values.
        assertTrue(has("GPU0") && has("CPU") && has("66°") && has("62%") && has("98.3") && has("8.1"))
        assertTrue(has("10.0.0.14") && has("Quantus"))
        onNodeWithContentDescription("Назад").performClick()
        waitForText("Моя ферма")
        openRigAgain("rig-02")
        // The second return uses the activity's back press instead of the "Назад" button, so both
        // ways back must reach the farm list; onBackPressed is run on the UI thread.
        runOnUiThread { activity.onBackPressed() }
        waitForText("Моя ферма")
    }

    /**
     * The app is already running at this point, so unlike openRig there is no sign-in or launch;
     * the wait is on the uptime label of the detail screen.
     */
    private fun ComposeUiTest.openRigAgain(name: String) {
        onNode(hasScrollAction()).performScrollToNode(hasText(name))
        onNodeWithText(name).performClick()
        waitForText("Аптайм")
    }

    @Test
    fun commandStopsAndStartsTheRig() = appTest {
        openRig()
        click("Управление")
        click("Остановить")
        toast("Готово")
        // Stopping replaces rig 1's flags with the single "stopped" flag, because the panel checks
        // stopped before hot or zero-hash cards.
        assertEquals("stopped", panel.rig(1).getJSONArray("flags").getJSONObject(0).getString("key"))
        waitForText("Остановлен")
        // Clears the first "Готово" so the next toast wait needs a new toast.
        ShadowToast.reset()
        click("Запустить")
        toast("Готово")
        // Once running again, rig 1 has no flags, since its cards run at 60–64° (below 80) and all
        // have hashrate.
        assertEquals(0, panel.rig(1).getJSONArray("flags").length())
        // The screen refreshes from the panel asynchronously, so the stopped label is polled until
        // it disappears.
        waitUntil(timeoutMillis = 10_000) { !has("Остановлен") }
    }

    @Test
    fun flightSheetChangesByNumberAndAnUnknownOneShowsThePanelsError() = appTest {
        openRig()
        click("Лист")
        // Rig 1 starts on flight 2, "QTC main".
        assertTrue(has("QTC main"))
        click("Сменить лист")
        onNode(hasSetTextAction()).performTextReplacement("99")
        onNodeWithText("Применить").performClick()
        // No flight has id 99, so the panel answers ok=false with "Нет такого листа"; the app must
        // show that text as a toast and the rig must stay on flight 2.
        toast("Нет такого листа")
        assertEquals(2, panel.rig(1).getInt("flight_id"))
        waitForText("Сменить лист")
        click("Сменить лист")
        onNode(hasSetTextAction()).performTextReplacement("3")
        onNodeWithText("Применить").performClick()
        toast("Готово")
        // Flight 3 exists ("QTC + XMR"), so the change sticks and the new name shows after the
        // refresh.
        assertEquals(3, panel.rig(1).getInt("flight_id"))
        waitForText("QTC + XMR")
    }

    @Test
    fun overclockOfOneCardAndAutofan() = appTest {
        openRig()
        click("Разгон")
        // Opens the second card, which is index 1 in gpu_list; its fields are then located by
        // their labels.
        click("GPU 1")
        onNode(hasSetTextAction() and hasText("Ядро, МГц")).performTextReplacement("150")
        onNode(hasSetTextAction() and hasText("Вентилятор, %")).performTextReplacement("70")
        onNodeWithText("Применить").performClick()
        toast("Готово")
        val gpus = panel.rig(1).getJSONArray("gpu_list")
        // Only core and fan_set change on card 1. The expected mem 1200 and plw 130 are the
        // panel's starting values for an NVIDIA card with a 130 W limit, and card 0 keeps its core
        // of 100, so the request touched only the chosen card.
        assertEquals(listOf(150, 1200, 130, 70), listOf("core", "mem", "plw", "fan_set").map { gpus.getJSONObject(1).getInt(it) })
        assertEquals(100, gpus.getJSONObject(0).getInt("core"))
        ShadowToast.reset()
        // Waits until a toggle is both toggleable and enabled before clicking it. Autofan starts
        // true in the panel, so one click must switch it off.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(isToggleable() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        onNode(isToggleable()).performClick()
        toast("Готово")
        assertFalse(panel.rig(1).getBoolean("autofan"))
    }

    @Test
    fun chartsByHoursAndActivity() = appTest {
        // One event on rig 1 and one on rig 3. Only rig 1's event may appear in the rig's events
        // tab, which the test checks at the end.
        panel.addEvent(1, "Проверка вентиляторов", "warn")
        panel.addEvent(3, "Чужое событие")
        openRig()
        click("Графики")
        waitForText("Температура")
        waitForText("макс", substring = true)
        assertTrue(has("Хешрейт") && has("Мощность"))
        // The first time label of the 7-day range lies 167 hours back.
        click("7 дней")
        // Seven days is 168 hourly points, and the first point is now − 167 h (ago = hours − 1 − i
        // with i = 0). One minute either way is accepted because the clock may cross a minute
        // boundary between the panel's answer and this check.
        val format = SimpleDateFormat("dd.MM HH:mm", Locale("ru"))
        val start = System.currentTimeMillis() - 167 * 3_600_000L
        waitUntil(timeoutMillis = 10_000) { listOf(-60_000L, 0L, 60_000L).any { has(format.format(Date(start + it))) } }
        click("События")
        waitForText("Проверка вентиляторов")
        assertFalse(has("Чужое событие"))
    }

    @Test
    fun levelClassesAndLiveCells() {
        // levelInk gives amber for "warn", red for "hot", and the fallback colour for anything
        // else, including "ok" and the empty string.
        assertEquals(C.amber, levelInk("warn", Color.Cyan))
        assertEquals(C.red, levelInk("hot", Color.Cyan))
        assertEquals(Color.Cyan, levelInk("ok", Color.Cyan))
        assertEquals(Color.Cyan, levelInk("", Color.Cyan))
        // gpuTableLive returns the value only when the rig is live and the value is non-empty;
        // otherwise it returns an em dash.
        assertEquals("61°", gpuTableLive(true, "61°"))
        assertEquals("—", gpuTableLive(false, "61°"))
        assertEquals("—", gpuTableLive(true, ""))
    }

    /** Counts the strongly coloured pixels of the dial nearest in hue to each candidate colour. */
    private fun ComposeUiTest.dialHues(description: String, candidates: List<Color>): List<Int> {
        val map = onNodeWithContentDescription(description).captureToImage().toPixelMap()
        val counts = IntArray(candidates.size)
        val hues = candidates.map { hue(it) }
        for (x in 0 until map.width) for (y in 0 until map.height) {
            val c = map[x, y]
            val max = maxOf(c.red, c.green, c.blue)
            if (c.alpha < 0.5f || max < 0.5f || (max - minOf(c.red, c.green, c.blue)) / max < 0.4f) continue
            val h = hue(c)
            counts[hues.indices.minBy { abs(((hues[it] - h + 540) % 360) - 180) }]++
        }
        return counts.toList()
    }

    /**
     * AWT gives hue as a fraction 0..1, so it is scaled to degrees; channels are truncated to
     * 0..255 first.
     */
    private fun hue(c: Color): Float {
        val hsv = FloatArray(3)
        java.awt.Color.RGBtoHSB((c.red * 255).toInt(), (c.green * 255).toInt(), (c.blue * 255).toInt(), hsv)
        return hsv[0] * 360
    }

    @Test
    fun dialColoursByTemperatureAndOfflineDashes() = appTest {
        // rig is snapshot state, so assigning a new JSONObject recomposes RigScreen. Each change
        // assigns a fresh copy, because mutating the same object in place would not notify the
        // state.
        var rig by mutableStateOf(panel.rig(1))
        // The screen gets empty strings, no-op callbacks and a request lambda that returns an
        // empty JSONObject, so it only renders the rig it is given.
        setContent { RigScreen(rig, "", "", {}, {}, {}, {}, {}) { _, _ -> JSONObject() } }
        val inks = listOf(C.green, C.amber, C.red)
        // Each temperature is paired with the index of the colour that must dominate: more than 50
        // pixels, and more than five times any other candidate. For example, counts [10, 300, 40]
        // pass for index 1, since 50 < 300 and 200 < 300.
        for ((temp, ink) in listOf("64°" to 0, "75°" to 1, "84°" to 2)) {
            rig = JSONObject(rig.toString()).put("temp", temp)
            waitForIdle()
            val counts = dialHues("$temp, Температура GPU", inks)
            assertTrue("$temp: $counts", counts[ink] > 50 && counts.indices.all { it == ink || counts[it] * 5 < counts[ink] })
        }
        // Offline: the panel's lingering values turn into dashes in the dial, table and cards.
        assertTrue(has("61°") && has("55%") && has("61.2"))
        rig = JSONObject(rig.toString()).put("online", false)
        waitForIdle()
        assertTrue(has("Нет связи"))
        // 128 is GPU0's power in watts; none of the lingering values may remain once the rig is
        // offline.
        assertFalse(has("61°") || has("55%") || has("61.2") || has("128"))
        // The dial's three values and the temperature, fan, power and hash of the table's four GPUs.
        assertTrue(onAllNodesWithText("—").fetchSemanticsNodes().size >= 17)
        // Offline, the dial has no strongly coloured pixels near any of the three hues.
        assertEquals(0, dialHues("—, Нет связи", inks).sum())
        click("Разгон")
        assertEquals(4, onAllNodesWithText("Нет связи").fetchSemanticsNodes().size)
    }
}
