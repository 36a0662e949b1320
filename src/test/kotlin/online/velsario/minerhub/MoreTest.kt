package online.velsario.minerhub

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.provider.Settings
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import kotlinx.coroutines.runBlocking
import online.velsario.minerhub.panel.PanelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MoreTest : AppHost() {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun darkBack() { C.dark = true }

    @Test
    fun darkSwitchRecoloursAndPersists() = appTest {
        signIn()
        launch()
        onNodeWithText("Ещё").performClick()
        waitForText(PanelServer.FARM)
        onNodeWithText("Тёмная тема").performScrollTo().performClick()
        waitForIdle()
        assertFalse(C.dark)
        assertFalse(prefs.dark)
        // The screen's background is the light theme's now.
        assertEquals(C.bg.toArgb(), onRoot().captureToImage().toPixelMap()[1, 1].toArgb())
        C.dark = true
        // A new start reads the choice back.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(C.dark)
    }

    @Test
    fun newerVersionShowsBannerAndLaterSnoozesThatVersion() {
        signIn()
        appTest {
            launch()
            waitForText("Доступна версия 1.0.50")
            onNodeWithText("Позже").performClick()
            waitForIdle()
            onNodeWithText("Доступна версия", substring = true).assertDoesNotExist()
        }
        assertTrue(prefs.snoozed("1.0.50"))
        assertFalse(prefs.snoozed("1.0.51"))
        // A newer version than the snoozed one is offered at once.
        panel.stop()
        panel = PanelServer(apkVersion = "1.0.51").also { it.start() }
        prefs.panel = panel.url
        signIn()
        appTest {
            launch()
            waitForText("Доступна версия 1.0.51")
        }
    }

    @Test
    fun updateAsksPermissionThenDownloadsAndCommitsSession() = appTest {
        signIn()
        launch()
        waitForText("Обновить")
        val pm = shadowOf(app.packageManager)
        pm.setCanRequestPackageInstalls(false)
        onNodeWithText("Обновить").performClick()
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.action)
        assertEquals("package:${app.packageName}", ask.dataString)

        pm.setCanRequestPackageInstalls(true)
        onNodeWithText("Обновить").performClick()
        val installer = app.packageManager.packageInstaller
        waitUntil(timeoutMillis = 10_000) { installer.allSessions.isNotEmpty() }
        val apk = File(app.cacheDir, "MinerHub.apk")
        assertEquals(64 * 1024L, apk.length())
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(UpdateReceiver::class.java.name, sent.component?.className)
    }

    @Test
    fun failedDownloadThrowsReadableError() {
        val e = runCatching {
            runBlocking { Updater.download(app, panel.url + "/download/none.apk") {} }
        }.exceptionOrNull()
        assertTrue(e is ApiError)
        assertEquals("Не удалось скачать обновление (404)", e?.message)
    }

    @Test
    fun updateReceiverOutcomes() {
        val receiver = UpdateReceiver()
        fun status(s: Int) = Intent().putExtra(PackageInstaller.EXTRA_STATUS, s)
        receiver.onReceive(app, status(PackageInstaller.STATUS_SUCCESS))
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(ShadowToast.getLatestToast())

        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        receiver.onReceive(app, status(PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(confirm.action, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        receiver.onReceive(app, status(PackageInstaller.STATUS_FAILURE_ABORTED))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Обновление не установилось"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun serviceNotifiesNewEventsOnlyWhileNotifyIsOn() {
        signIn()
        val service = Robolectric.buildService(WatchService::class.java).create().get()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The first pass only sets the mark: the farm's history is no news.
        runBlocking { service.poll() }
        assertEquals(panel.events().last().optLong("id"), prefs.lastEvent)
        assertEquals(0, nm.size())

        val event = panel.addEvent(3, "Температура GPU выше 80°", "warn")
        runBlocking { service.poll() }
        val n = nm.allNotifications.single()
        assertEquals("rig-03", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Температура GPU выше 80°", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.drawable.ic_stat, n.smallIcon.resId)
        assertEquals(event.optLong("id"), prefs.lastEvent)

        prefs.notify = false
        val quiet = panel.addEvent(1, "Риг перезагружен")
        runBlocking { service.poll() }
        assertEquals(1, nm.size())
        assertEquals(quiet.optLong("id"), prefs.lastEvent)
    }

    @Test
    fun logoutStopsService() = appTest {
        signIn()
        launch()
        assertEquals(WatchService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        onNodeWithText("Ещё").performClick()
        onNodeWithText("Выйти").performScrollTo().performClick()
        waitForIdle()
        assertEquals(WatchService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals("", prefs.token)
    }

    @Test
    fun newerComparesNumerically() {
        assertTrue(newer("1.0.50", "1.0.49"))
        assertTrue(newer("1.0.100", "1.0.99"))
        assertTrue(newer("2", "1.9.9"))
        assertFalse(newer("1.0.49", "1.0.49"))
        assertFalse(newer("1.0.48", "1.0.49"))
        assertFalse(newer("1.2", "1.2.0"))
        assertFalse(newer("", "1.0.49"))
    }

    @Test
    fun snoozeCoversOneVersionFor24Hours() {
        val p = prefs
        assertFalse(p.snoozed(""))
        p.snoozeVersion = "1.0.50"
        p.snoozeUntil = System.currentTimeMillis() + 86_400_000L
        assertTrue(p.snoozed("1.0.50"))
        assertFalse(p.snoozed("1.0.51"))
        p.snoozeUntil = System.currentTimeMillis() - 1
        assertFalse(p.snoozed("1.0.50"))
    }
}
