package online.velsario.minerhub

import android.Manifest
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.runBlocking
import online.velsario.minerhub.panel.PanelServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
class LoginTest : AppHost() {
    private val bot = "Войти через Telegram-бота"

    private fun ComposeUiTest.has(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Clicks a button and waits until the login answered: [error] shows and nothing is busy. */
    private fun ComposeUiTest.submit(button: String, error: String, index: Int = 0) {
        onAllNodesWithText(button)[index].performClick()
        waitForIdle()
        waitUntil(timeoutMillis = 10_000) { has(error) && onAllNodes(hasText(bot) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(has("Ошибка"))
    }

    private fun ComposeUiTest.signedInShowsFarm() {
        waitForText(PanelServer.FARM)
        assertFalse(has(bot))
        assertTrue(prefs.token.isNotEmpty())
        assertEquals(WatchService::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.component?.className)
    }

    private fun meEmail() = runBlocking { Api(prefs).me() }.str("email")

    @Test
    fun panelAddressIsSavedTrimmed() = appTest {
        launch()
        onNodeWithText("Адрес панели").performTextReplacement("  ${panel.url}/ ")
        waitForIdle()
        assertEquals(panel.url, prefs.panel)
        // The field keeps what was typed.
        assertTrue(has("  ${panel.url}/ "))
    }

    @Test
    fun passwordLoginShowsTheFarmAndStartsTheSession() = appTest {
        launch()
        onNodeWithText("Пароль").performTextInput(PanelServer.PASSWORD)
        onAllNodesWithText("Войти")[0].performClick()
        signedInShowsFarm()
        assertEquals("", meEmail())
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun anEmptyOrWrongPasswordShowsThePanelsRefusalAndStaysOnLogin() = appTest {
        launch()
        // No check of its own: the empty field goes to the panel, which refuses it.
        submit("Войти", "Неверный пароль")
        onNodeWithText("Пароль").performTextInput("wrong")
        submit("Войти", "Неверный пароль")
        assertEquals("", prefs.token)
        assertTrue(has(bot))
    }

    @Test
    fun emailLoginAndRegistration() = appTest {
        launch()
        onNodeWithText("Email").performTextInput("new@farm.local")
        onNodeWithText("Пароль учётной записи").performTextInput("secret1")
        // Without the switch the form logs in, and the unknown account is refused.
        submit("Войти", "Неверный пароль", index = 1)
        onNodeWithText("Регистрация").performClick()
        waitForIdle()
        assertTrue(has("Зарегистрироваться"))
        onNodeWithText("Email").performTextReplacement(PanelServer.EMAIL)
        submit("Зарегистрироваться", "Такой email уже зарегистрирован")
        assertEquals("", prefs.token)
        onNodeWithText("Email").performTextReplacement("new@farm.local")
        onNodeWithText("Зарегистрироваться").performClick()
        signedInShowsFarm()
        assertEquals("new@farm.local", meEmail())
    }

    @Test
    fun botLoginOpensTheBotAndSignsInOnceConfirmed() = appTest {
        // A panel whose codes expire at once: the app shows the expiry and stays on login.
        val stale = PanelServer(codeTtlMs = 0).also { it.start() }
        try {
            prefs.panel = stale.url
            launch()
            onNodeWithText(bot).performClick()
            waitForIdle()
            waitUntil(timeoutMillis = 10_000) { shadowOf(activity).peekNextStartedActivity() != null }
            waitForIdle()
            shadowOf(activity).nextStartedActivity
            mainClock.advanceTimeBy(2_100)
            waitForText("Ссылка входа устарела — нажмите ещё раз.")
            assertEquals("", prefs.token)
        } finally {
            stale.stop()
        }
        onNodeWithText("Адрес панели").performTextReplacement(panel.url)
        onNodeWithText(bot).performClick()
        waitForIdle()
        waitUntil(timeoutMillis = 10_000) { shadowOf(activity).peekNextStartedActivity() != null }
        waitForIdle()
        val code = panel.lastCode()!!
        assertEquals("tg://resolve?domain=minerhub_bot&start=$code",
            shadowOf(activity).nextStartedActivity.data.toString())
        // Still waiting: a poll before the confirmation keeps the login screen.
        mainClock.advanceTimeBy(2_100)
        waitForIdle()
        assertTrue(has(bot))
        assertTrue(panel.confirm(code))
        mainClock.advanceTimeBy(2_100)
        signedInShowsFarm()
    }

    @Test
    fun aStaleSessionLogsOutToLogin() = appTest {
        prefs.token = "stale"
        launch()
        // The farm load gets 401: the session ends and the login screen shows.
        waitForText(bot)
        assertEquals("", prefs.token)
        assertEquals(WatchService::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService?.component?.className)
    }

    @Test
    fun apiCallMapsStatusesToErrors() {
        var answer = 200 to ""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val bytes = answer.second.toByteArray()
                ex.sendResponseHeaders(answer.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        try {
            prefs.panel = "http://127.0.0.1:${server.address.port}"
            val api = Api(prefs)
            fun error(code: Int, body: String): ApiError {
                answer = code to body
                try {
                    runBlocking { api.farm() }
                } catch (e: ApiError) {
                    return e
                }
                throw AssertionError("$code $body passed")
            }
            val gone = error(401, """{"ok":true}""")
            assertTrue(gone.needLogin)
            assertEquals("Войдите заново.", gone.message)
            assertEquals("Эта вкладка заработает после обновления панели на сервере.", error(404, "not found").message)
            assertEquals("Панель ответила непонятно (200)", error(200, "<html>").message)
            assertEquals("Панель временно недоступна (502)", error(502, "Bad gateway").message)
            assertEquals("Ошибка панели (500)", error(500, """{"error":"x"}""").message)
            // 4xx with "ok" (404 included) comes back for the caller to show the panel's text.
            answer = 404 to """{"ok":false,"error":"Риг не найден"}"""
            assertEquals("Риг не найден", runBlocking { api.farm() }.str("error"))
            answer = 400 to """{"ok":false,"error":"Неверный пароль"}"""
            assertEquals("Неверный пароль", runBlocking { api.farm() }.str("error"))
        } finally {
            server.stop(0)
        }
        // A refused connection becomes Net.reason's text.
        val e = runCatching { runBlocking { Api(prefs).farm() } }.exceptionOrNull()
        assertEquals("Нет связи с панелью: ConnectException. Проверьте интернет.", e?.message)
    }

    @Test
    fun netReasonNamesTheFailure() {
        assertEquals("Адрес панели не находится — проверьте интернет.", Net.reason(UnknownHostException("x")))
        assertEquals("Панель не отвечает — проверьте интернет.", Net.reason(SocketTimeoutException()))
        assertEquals("Связь с панелью перехвачена или оборвана (SSL). Попробуйте другую сеть.",
            Net.reason(SSLException("x")))
        assertEquals("Нет связи с панелью: EOFException. Проверьте интернет.", Net.reason(java.io.EOFException()))
    }
}
