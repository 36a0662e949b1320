package online.velsario.minerhub

import android.animation.ValueAnimator
import android.os.Looper
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.hasText
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.v2.runSkikoComposeUiTest
import androidx.compose.ui.unit.Density
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import kotlinx.coroutines.runBlocking
import online.velsario.minerhub.panel.PanelServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The phone for the tests: MainActivity runs under Robolectric against the panel stand-in, and its
 * setContent content is composed by Compose's desktop test host.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    lateinit var panel: PanelServer
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val prefs: Prefs get() = Prefs(RuntimeEnvironment.getApplication())

    @Before
    fun startPanel() {
        panel = PanelServer(Integer.getInteger("panel.port", 0)).also { it.start() }
        prefs.panel = panel.url
        // The intro is skipped unless a test turns animations back on.
        ValueAnimator.setDurationScale(0f)
    }

    @After
    fun stopPanel() = panel.stop()

    /** Signs in through the app's own Api, as a saved session. */
    fun signIn() {
        prefs.token = runBlocking { Api(prefs).loginPassword(PanelServer.PASSWORD) }.str("token")
    }

    /**
     * Runs a UI test on a phone-sized screen (412 × 892 dp) whose AWT thread has a Looper, so the
     * app's Toasts work there.
     */
    fun appTest(density: Float = 1f, block: suspend ComposeUiTest.() -> Unit) =
        runSkikoComposeUiTest(Size(412f * density, 892f * density), Density(density)) {
        runOnUiThread { if (Looper.myLooper() == null) Toolkit.getDefaultToolkit().systemEventQueue.push(LooperQueue()) }
        block()
    }

    /** Launches MainActivity as Android does and shows what its setContent holds. */
    fun ComposeUiTest.launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        setContent { activity.content!!() }
        return activity
    }

    /** Waits for a node with this text to show (network calls run on real threads). */
    fun ComposeUiTest.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        waitUntil(timeoutMillis = timeout) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Prepares a Looper on whichever thread dispatches AWT events (AWT replaces it when idle). */
    private class LooperQueue : EventQueue() {
        override fun dispatchEvent(event: AWTEvent) {
            if (Looper.myLooper() == null) Looper.prepare()
            super.dispatchEvent(event)
        }
    }
}
