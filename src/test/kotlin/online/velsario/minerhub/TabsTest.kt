/*
 * Tests the flight-sheet, wallet and journal tabs against the in-memory panel, plus coin colour
 * and icon helpers. UI tests sign in, launch, open a tab and check both the screen and panel state
 * through panel.rig and panel.events. The poll test calls pollPanel directly: journal and more are
 * shared across calls, while every other state is fresh each time, and the job is cancelled as
 * soon as journal is replaced.
 */
package online.velsario.minerhub

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
class TabsTest : AppHost() {
    @Test
    fun flightSheetIsAppliedToTheChosenRig() = appTest {
        signIn()
        launch()
        onNodeWithText("Листы").performClick()
        waitForText("QTC + XMR")
        // rig-03 starts on flight 1, so applying flight 3 is a real change.
        assertEquals(1, panel.rig(3).optInt("flight_id"))
        onNodeWithText("QTC + XMR").performClick()
        // The dialog lists the farm's rigs once the farm has loaded.
        val rig = hasText("rig-03") and hasAnyAncestor(isDialog())
        waitUntil(timeoutMillis = 10_000) { onAllNodes(rig).fetchSemanticsNodes().isNotEmpty() }
        onNode(rig).performClick()
        onNodeWithText("Применить").performClick()
        // Applying goes over HTTP on another thread, so the panel's state is polled rather than
        // read once.
        waitUntil(timeoutMillis = 10_000) { panel.rig(3).optInt("flight_id") == 3 }
        // The dialog closes and the list reloads with rig-03 under the new sheet.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        // Both texts must sit on the same merged card node, so rig-03 has to be listed under "QTC
        // + XMR", not merely appear somewhere on screen.
        waitUntil(timeoutMillis = 10_000) {
            onAllNodes(hasText("QTC + XMR") and hasText("rig-03")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun walletTapCopiesTheAddress() = appTest {
        signIn()
        launch()
        onNodeWithText("Кошельки").performClick()
        waitForText("Quantus пул")
        onNodeWithText("Quantus пул").performClick()
        waitForIdle()
        // The !! fails the test if the tap put nothing on the clipboard; the expected address is
        // the panel's QTC wallet.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("qtc1q8w3k5v7n2m4x6z9a0s1d3f5g7h9j2k4l6p8r0", clip.getItemAt(0).text.toString())
        assertEquals("Адрес скопирован", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun journalShowsNewestFirstAndPagesWithLoadMore() = appTest {
        signIn()
        // Events are oldest first with ids 1..70, so index 69 is the newest and index 68 the next.
        // They are 15 minutes apart, so each formatted time picks out a single row.
        val events = panel.events()
        val fmt = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())
        fun at(e: JSONObject) = hasText(fmt.format(Date(e.optLong("time") * 1000)))
        launch()
        onNodeWithText("Журнал").performClick()
        waitForText(events.last().optString("text"))
        // Newest first; the oldest page is not loaded yet.
        fun top(e: JSONObject) = onNode(at(e)).fetchSemanticsNode().boundsInRoot.top
        // A smaller top is higher on screen, so the newest event must sit above the one before it.
        assertTrue(top(events[69]) < top(events[68]))
        val list = onNode(hasScrollAction())
        // The first page holds the 50 newest events (ids 70..21), so scrolling to event id 1 must
        // fail.
        assertTrue(runCatching { list.performScrollToNode(at(events.first())) }.isFailure)
        list.performScrollToNode(hasText("Загрузить ещё"))
        onNodeWithText("Загрузить ещё").performClick()
        // The next page lands above the footer, which then reads "Готово".
        waitUntil(timeoutMillis = 10_000) { runCatching { list.performScrollToNode(hasText("Готово")) }.isSuccess }
        list.performScrollToNode(at(events.first()))
        assertTrue(onAllNodes(hasText("Загрузить ещё")).fetchSemanticsNodes().isEmpty())
    }

    /** The stand-in always holds events, so the empty journal is composed directly. */
    @Test
    fun emptyJournalSaysSo() = appTest {
        setContent { JournalScreen(emptyList(), "", false, false) {} }
        onNodeWithText("Событий пока нет.").assertExists()
        assertTrue(onAllNodes(hasText("Загрузить ещё")).fetchSemanticsNodes().isEmpty())
    }

    /** pollPanel's journal pass: fresh page on top, older loaded entries kept, "more" from the first load only. */
    @Test
    fun journalPollMergesAndSetsMoreOnlyOnFirstLoad() {
        signIn()
        val all = panel.events().reversed() // newest first, ids 70..1
        val journal = mutableStateOf<List<JSONObject>?>(null)
        val more = mutableStateOf(false)
        // Runs pollPanel in a child of runBlocking and yields until journal holds a different list
        // (by identity, so even an equal new list counts), failing after 10 s. The job is then
        // cancelled so runBlocking can return.
        fun poll() = runBlocking {
            val before = journal.value
            val job = launch {
                pollPanel(
                    Api(prefs), mutableStateOf(null), mutableStateOf(null), mutableStateOf(""),
                    mutableStateOf(Tab.Journal), mutableStateOf(null), mutableStateOf(null), journal, more,
                    mutableStateOf(null), mutableStateOf(0L), mutableStateOf(""), mutableStateOf(""), prefs,
                    Robolectric.buildActivity(MainActivity::class.java).get(), mutableStateOf(true),
                )
            }
            withTimeout(10_000) { while (journal.value === before) yield() }
            job.cancel()
        }
        fun ids() = journal.value!!.map { it.optLong("id") }

        poll()
        // The first poll starts from null and yields the 50 newest ids, 70..21. It sets more
        // because the page came back full.
        assertEquals(all.take(50).map { it.optLong("id") }, ids())
        assertTrue("a full first page means more", more.value)

        // Loaded: an entry of the coming page in a stale form, then the older page.
        val stale = JSONObject(all[40].toString()).put("text", "stale")
        // The loaded list is a stale copy of id 30 followed by ids 21..1. After event id 71 is
        // added, the next page is 71..22: it must replace the stale id 30, keep 21..1, and give
        // [71, 70, …, 1]. Index 41 is then id 30, which must carry the panel's text again.
        journal.value = listOf(stale) + all.drop(49)
        // more is reset so the test can show that a later full page leaves it false.
        more.value = false
        val fresh = panel.addEvent(1, "Новое событие")
        poll()
        assertEquals(listOf(fresh.optLong("id")) + all.map { it.optLong("id") }, ids())
        assertNotEquals("stale", journal.value!![41].optString("text"))
        assertFalse("later polls leave more alone", more.value)
    }

    @Test
    fun coinColoursAndIconsIgnoreCaseAndFallBack() {
        // The dark flag is set here and restored to true at the end, so other tests see the same
        // setting.
        C.dark = true
        // Colour lookup ignores case: "qtc", "XMR" and "Prl" each get their coin's pair.
        assertEquals(C.violetBg to C.violet, coinColors("qtc"))
        assertEquals(C.amberBg to C.amber, coinColors("XMR"))
        assertEquals(C.blueBg to C.blue, coinColors("Prl"))
        // Long names get the fallback colours but still find their icon.
        assertEquals(C.yellowBg to C.yellow, coinColors("PEARL"))
        assertEquals(R.drawable.coin_pearl, coinIcon("pearl"))
        assertEquals(R.drawable.coin_quantus, coinIcon("Quantus"))
        assertNull(coinIcon("BTC"))
        val night = coinColors("QTC")
        C.dark = false
        // The same coin must get different colours in light and dark modes.
        assertNotEquals(night, coinColors("QTC"))
        C.dark = true
    }
}
