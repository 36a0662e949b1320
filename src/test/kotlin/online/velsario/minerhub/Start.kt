package online.velsario.minerhub

import android.animation.ValueAnimator
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: MainActivity on the phone stand-in (Robolectric, drawing for real) against the panel
 * stand-in, as a user opens it. Saves the intro and the screen after it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppHost() {
    @Test
    fun start() = appTest(density = 2f) {
        ValueAnimator.setDurationScale(1f)
        launch()
        // The services the app asked for run here, as a phone would run them.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .forEach { Robolectric.buildService(WatchService::class.java, it).create().startCommand(0, 1) }
        mainClock.autoAdvance = false
        mainClock.advanceTimeBy(4_500)
        save("target/start-intro.png")
        mainClock.autoAdvance = true
        waitForIdle()
        save("target/start.png")
        println("Panel stand-in: ${panel.url}; screens saved: target/start-intro.png, target/start.png")
    }

    private fun ComposeUiTest.save(path: String) {
        ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", File(path))
    }
}
