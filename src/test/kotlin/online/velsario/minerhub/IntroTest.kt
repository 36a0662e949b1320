package online.velsario.minerhub

import android.animation.ValueAnimator
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class IntroTest : AppHost() {
    private fun androidx.compose.ui.test.ComposeUiTest.introShown() =
        onAllNodesWithContentDescription("Заставка MinerHub").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun introPlaysThenLeavesTheLoginScreen() = appTest {
        ValueAnimator.setDurationScale(1f)
        launch()
        mainClock.autoAdvance = false
        mainClock.advanceTimeBy(3_000)
        assertTrue(introShown())
        // While the intro runs the bars are dark whatever the theme.
        C.dark = false
        mainClock.advanceTimeBy(100)
        assertEquals(0xFF000400.toInt(), activity.window.statusBarColor)
        mainClock.autoAdvance = true
        waitForIdle()
        assertTrue(!introShown())
        onNodeWithText("Адрес панели").assertIsDisplayed()
        assertEquals(C.bg.toArgb(), activity.window.statusBarColor)
        C.dark = true
    }

    @Test
    fun noIntroWithAnimationsOff() = appTest {
        launch()
        assertTrue(!introShown())
        onNodeWithText("Адрес панели").assertIsDisplayed()
    }

    @Test
    fun introMotionRules() {
        // A frame is published only when time moved on, and the end holds at DURATION.
        assertNull(IntroMotion.nextFrame(100f, 100f))
        assertEquals(150f, IntroMotion.nextFrame(150f, 100f))
        assertEquals(7000f, IntroMotion.nextFrame(9000f, 100f))
        // Opaque until 6 s, gone at 7 s, half way at 6.5 s.
        assertEquals(1f, IntroMotion.opacity(5999f))
        assertEquals(0.5f, IntroMotion.opacity(6500f), 1e-4f)
        assertEquals(0f, IntroMotion.opacity(7000f))
        // Letter n starts morphing 430 ms after letter n - 1 and is revealed at the end of its morph.
        assertEquals(0f, IntroMotion.progress(550f + 430f, 1))
        assertEquals(1f, IntroMotion.progress(550f + 430f + 1250f, 1))
        assertEquals(0f, IntroMotion.reveal(550f + 1250f * 0.78f, 0), 1e-4f)
        assertEquals(1f, IntroMotion.reveal(550f + 1250f, 0))
        // Letters by the wordmark's columns, and the dot over letter 1.
        assertEquals(0, IntroMotion.letterAt(-0.1f))
        assertEquals(1, IntroMotion.letterAt(160f / 581f))
        assertEquals(7, IntroMotion.letterAt(1f))
        assertTrue(IntroMotion.isDot(160f / 581f, 20f / 120f))
        assertTrue(!IntroMotion.isDot(160f / 581f, 50f / 120f))
    }
}
