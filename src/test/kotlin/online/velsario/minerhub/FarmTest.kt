package online.velsario.minerhub

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import online.velsario.minerhub.panel.PanelServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class FarmTest : AppHost() {
    private fun ComposeUiTest.has(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Brings the search and filter to the top of the list and tells which rigs are listed below. */
    private fun ComposeUiTest.listed(): List<String> {
        // Item 2 after the header and the overview.
        onNode(hasScrollAction()).performScrollToIndex(2)
        waitForIdle()
        return (1..4).map { "rig-0$it" }.filter { has(it) }
    }

    /** The filter's pill (the overview above it also says "В сети"). */
    private fun ComposeUiTest.pill(label: String) = onAllNodes(hasText(label)).onLast().performClick()

    private fun ComposeUiTest.farm() {
        signIn()
        launch()
        waitForText(PanelServer.FARM)
        waitForText("Моя ферма")
    }

    @Test
    fun farmShowsTheRigsAndCountsAndOpensARig() = appTest {
        farm()
        assertTrue(has("3 из 4 онлайн"))
        assertTrue(has("3 / 4"))
        // Each coin card names what mines it: the CPU coin and the GPU ones.
        assertTrue(has("Процессор") && has("Видеокарты"))
        // The overview's workers link brings the rig list into view, problem rigs first.
        onNodeWithText("Воркеры ›").performClick()
        waitForText("rig-04")
        val top = { name: String -> onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(listOf("rig-02", "rig-03", "rig-01", "rig-04"), (1..4).map { "rig-0$it" }.sortedBy(top))
        assertTrue(has("Нет связи") && has("Перегрев") && has("worker-03"))
        onNodeWithText("rig-03").performClick()
        waitUntil(timeoutMillis = 10_000) { !has("Листы") }
        assertTrue(!has("Моя ферма"))
    }

    @Test
    fun searchByWorkerOrRigNarrowsTheList() = appTest {
        farm()
        assertEquals(4, listed().size)
        onNode(hasSetTextAction()).performTextInput("worker-04")
        assertEquals(listOf("rig-04"), listed())
        onNode(hasSetTextAction()).performTextReplacement("RIG-0")
        assertEquals(4, listed().size)
        onNode(hasSetTextAction()).performTextReplacement("rig-09")
        assertEquals(emptyList<String>(), listed())
        assertTrue(has("Воркеры не найдены"))
    }

    @Test
    fun filterAllOnlineAndProblems() = appTest {
        farm()
        listed()
        pill("В сети")
        assertEquals(listOf("rig-01", "rig-03", "rig-04"), listed())
        // Problems are the rigs the panel flags: the offline rig-02 and the hot rig-03.
        pill("Проблемы")
        assertEquals(listOf("rig-02", "rig-03"), listed())
        pill("Все")
        assertEquals(4, listed().size)
    }

    @Test
    fun headerDialogCancelsOrLogsOut() = appTest {
        farm()
        onNodeWithText(PanelServer.FARM).performClick()
        waitForText("Выйти из аккаунта?")
        onNodeWithText("Отмена").performClick()
        waitUntil(timeoutMillis = 10_000) { !has("Выйти из аккаунта?") }
        assertTrue(prefs.token.isNotEmpty())
        onNodeWithText(PanelServer.FARM).performClick()
        onNodeWithText("Да").performClick()
        waitForText("Войти через Telegram-бота")
        assertEquals("", prefs.token)
        assertTrue(!has("Моя ферма"))
    }

    @Test
    fun badgeCountsFlaggedRigsOnEachPoll() = appTest {
        farm()
        val badge = { n: Int -> onAllNodes(hasText("Ферма") and hasText("$n")).fetchSemanticsNodes().isNotEmpty() }
        waitUntil(timeoutMillis = 10_000) { badge(2) }
        // A stopped rig is flagged too; the farm poll (5 s) brings the new count.
        runBlocking { Api(prefs).command(1, "stop") }
        mainClock.advanceTimeBy(5_000)
        waitUntil(timeoutMillis = 10_000) { badge(3) }
    }

    @Test
    fun tabsSwitchAndBackReturnsToTheFarm() = appTest {
        farm()
        onNodeWithText("Кошельки").performClick()
        waitForText("Quantus пул")
        assertTrue(!has("Моя ферма"))
        onNodeWithText("Журнал").performClick()
        waitUntil(timeoutMillis = 10_000) { !has("Quantus пул") }
        runOnUiThread { activity.onBackPressed() }
        waitForText("Моя ферма")
        assertTrue(has(PanelServer.FARM))
    }

    @Test
    fun overviewStatusLineOrder() = appTest {
        val farm = mutableStateOf(JSONObject())
        setContent { MinerHubTheme { ObsidianFarmOverview(farm.value, {}, {}) } }
        val offline = JSONObject().put("online", false).put("flags", JSONArray().put(JSONObject().put("key", "offline")))
        val cases = listOf(
            // No rigs wins over everything.
            JSONObject("""{"total":0,"online":0}""") to "Подключите первый риг в панели",
            // Alerts come before offline rigs.
            JSONObject("""{"total":2,"online":1}""").put("rigs", JSONArray().put(offline)) to "Есть риги, которым нужно внимание",
            JSONObject("""{"total":2,"online":1,"rigs":[{"online":false,"flags":[]}]}""") to "Часть ригов не на связи",
            JSONObject("""{"total":2,"online":2}""") to "Все риги на связи",
        )
        for ((json, line) in cases) {
            farm.value = json
            waitForIdle()
            assertTrue(line, has(line))
        }
    }

    @Test
    fun chartsLoadTheChosenHours() = appTest {
        val asked = mutableListOf<Int>()
        setContent {
            MinerHubTheme {
                FarmCharts { h ->
                    asked += h
                    if (h == 6) error("нет связи")
                    JSONObject("""{"unit":"MH/s","t":[0,3600],"hash":[1.0,2.0],"power":[0.5,0.6]}""")
                }
            }
        }
        waitForText("Мощность")
        onNodeWithText("72 ч").performClick()
        waitUntil(timeoutMillis = 10_000) { asked == listOf(24, 72) }
        waitForText("Хешрейт")
        // A failed load shows the empty-period text instead of the charts.
        onNodeWithText("6 ч").performClick()
        waitForText("Нет данных за этот период.")
        assertEquals(listOf(24, 72, 6), asked)
        assertTrue(!has("Хешрейт"))
    }

    @Test
    fun statsButtonShowsTheFarmCharts() = appTest {
        farm()
        onNodeWithContentDescription("Графики фермы").performClick()
        waitForText("Хешрейт")
        waitForText("MH/s", substring = true)
        assertTrue(!has("Нет данных за этот период."))
    }
}
