/*
 * Hosts the app's Compose UI: onCreate builds Prefs and Api, calls WatchService.start when a token
 * is already stored, applies the saved palette to C.dark and can lay a startup intro over the main
 * content. App keeps all screen state in remembered MutableState holders and passes those holders
 * to helper functions (login, polling, acting, updating), which write results back so
 * recomposition shows them. Without a token only the login screen is drawn; with a rig selected
 * only the rig screen; otherwise the current tab with an optional update bar and the bottom bar.
 * Polling restarts whenever rigId, refresh or tab changes, and logout clears the token, the farm
 * and rig state and stops the watch service.
 */
package online.velsario.minerhub

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = Prefs(this)
        val api = Api(prefs)
        // С сохранённой сессией сразу поднимаем фоновый сервис.
        if (prefs.token.isNotEmpty()) WatchService.start(this)
        // Палитра из настроек ещё до первой отрисовки.
        C.dark = prefs.dark
        // The intro decision gets two inputs: whether the activity is being restored from saved
        // state, and whether system animations are enabled.
        val playIntro = IntroMotion.shouldPlay(savedInstanceState != null, ValueAnimator.areAnimatorsEnabled())
        setContent {
            var showIntro by remember { mutableStateOf(playIntro) }
            // Progress starts at 0 when the intro plays, so the overlay below begins fully opaque;
            // without an intro it starts at 1.
            var introProgress by remember { mutableFloatStateOf(if (playIntro) 0f else 1f) }
            // Re-applied whenever showIntro or C.dark differs at a recomposition, so the bars
            // follow the end of the intro and theme switches.
            LaunchedEffect(showIntro, C.dark) {
                // Пока виден интро-экран — окна тёмные независимо от темы.
                val introBg = Color(0xFF000400)
                val bg = if (showIntro) introBg else C.bg
                window.statusBarColor = bg.toArgb()
                window.navigationBarColor = bg.toArgb()
                val insets = WindowCompat.getInsetsController(window, window.decorView)
                // Light appearance means dark bar icons, used only once the intro is gone and the
                // theme is light.
                insets.isAppearanceLightStatusBars = !showIntro && !C.dark
                insets.isAppearanceLightNavigationBars = !showIntro && !C.dark
            }
            MinerHubTheme {
                Box(Modifier.fillMaxSize()) {
                    App(prefs, api)
                    if (showIntro) {
                        // Alpha is 1 - progress: at 0 the overlay is opaque, at 0.4 it is 60%
                        // opaque, at 1 it is fully transparent.
                        Box(Modifier.fillMaxSize().background(Color(0xFF000400).copy(alpha = 1f - introProgress)))
                        // StartupIntro reports its fade as transition (1 - opacity), so the dark
                        // overlay under it fades with it; at its end the overlay is removed and
                        // the bars switch to theme colors.
                        StartupIntro({ introProgress = it }) { showIntro = false }
                    }
                }
            }
        }
    }

    /**
     * Below API 33 nothing is requested because notifications need no runtime permission there;
     * request code 1 is not handled in this class.
     */
    fun askNotifications() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    /**
     * Any exception from startActivity, such as no app handling the URI, tries the fallback once;
     * the recursive call has an empty fallback, so a second failure shows the toast instead of
     * recursing again.
     */
    fun open(url: String, fallback: String = "") {
        try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: Exception) {
            if (fallback.isNotEmpty()) open(fallback) else Toast.makeText(this, "Не удалось открыть ссылку", Toast.LENGTH_LONG).show()
        }
    }

    /** Скачивает APK с панели и ставит его; при ошибке прогресс становится -1. */
    suspend fun selfUpdate(prefs: Prefs, progress: (Float) -> Unit) {
        try {
            progress(0f)
            val apk = Updater.download(
                this,
                "${prefs.panel}/download/MinerHub.apk",
            ) { progress(it) }
            progress(1f)
            Updater.install(this, apk)
        } catch (e: Exception) {
            propagateCancellation(e)
            // -1 matches the initial updateProgress value in App, so the UI goes back to its
            // not-downloading state.
            progress(-1f)
            Toast.makeText(this, e.message ?: "Обновление не удалось", Toast.LENGTH_LONG).show()
        }
    }

    @Composable
    fun App(prefs: Prefs, api: Api) {
        val scope = rememberCoroutineScope()
        // Each state exists both as a holder object and as a delegated var: the composable reads
        // the var, while helpers such as pollPanel and appAct get the holders and assign to them
        // from coroutines.
        val loggedInState = remember { mutableStateOf(prefs.token.isNotEmpty()) }
        var loggedIn by loggedInState
        var panel by remember { mutableStateOf(prefs.panel) }
        val busyState = remember { mutableStateOf(false) }
        var busy by busyState
        val loginErrorState = remember { mutableStateOf("") }
        var loginError by loginErrorState
        val rigIdState = remember { mutableStateOf<Int?>(null) }
        var rigId by rigIdState
        val statusState = remember { mutableStateOf<JSONObject?>(null) }
        var status by statusState
        val farmErrorState = remember { mutableStateOf("") }
        var farmError by farmErrorState
        val rigState = remember { mutableStateOf<JSONObject?>(null) }
        var rig by rigState
        val rigErrorState = remember { mutableStateOf("") }
        var rigError by rigErrorState
        val pendingActionState = remember { mutableStateOf("") }
        var pendingAction by pendingActionState
        // Баннер самообновления приложения.
        val updateVersionState = remember { mutableStateOf("") }
        var updateVersion by updateVersionState
        val updateProgressState = remember { mutableStateOf(-1f) }
        var updateProgress by updateProgressState
        val showUpdateState = remember { mutableStateOf(false) }
        var showUpdate by showUpdateState
        // Нижние вкладки.
        val tabState = remember { mutableStateOf(Tab.Farm) }
        var tab by tabState
        val tabErrorState = remember { mutableStateOf("") }
        var tabError by tabErrorState
        val flightState = remember { mutableStateOf<JSONObject?>(null) }
        var flight by flightState
        val walletState = remember { mutableStateOf<JSONObject?>(null) }
        var wallet by walletState
        val journalState = remember { mutableStateOf<List<JSONObject>?>(null) }
        var journal by journalState
        var journalBusy by remember { mutableStateOf(false) }
        // Whether the last journal page was full, so "load more" may find older events.
        val journalMoreState = remember { mutableStateOf(false) }
        // loadedAt is written through its holder by pollPanel and is not read in this method.
        val loadedAtState = remember { mutableStateOf(0L) }
        var loadedAt by loadedAtState
        var notify by remember { mutableStateOf(prefs.notify) }
        // A counter used only as a LaunchedEffect key: each increment cancels and restarts polling
        // for the current screen.
        val refreshState = remember { mutableStateOf(0) }
        var refresh by refreshState

        // Setting loggedIn false makes the next recomposition take the login branch, which also
        // drops both LaunchedEffects and stops polling.
        fun logout() {
            prefs.token = ""
            loggedIn = false
            status = null
            rig = null
            rigId = null
            WatchService.stop(this@MainActivity)
        }

        // Текст ошибки для экрана; 401 уводит на логин.
        suspend fun failed(e: Exception): String {
            propagateCancellation(e)
            // An ApiError that asks for login logs out in addition to returning the message; other
            // errors only yield their text or "Ошибка".
            if (e is ApiError && e.needLogin) logout()
            return e.message ?: "Ошибка"
        }

        // pendingAction is set synchronously, before the coroutine starts, so the rig screen can
        // show the running action at once.
        fun act(message: String, block: suspend () -> JSONObject) {
            pendingAction = message
            scope.launch {
                // "Готово" or the panel's error, then refresh++ reloads the current screen.
                appAct(block, this@MainActivity, prefs, loggedInState, statusState, rigState, rigIdState, pendingActionState, refreshState)
            }
        }

        // When installing is not allowed the method only asks for permission and returns, so the
        // user has to tap update again afterwards. The call with six arguments inside launch
        // resolves to the top-level startUpdate, not to this parameterless local function.
        fun startUpdate() {
            if (!Updater.allowed(this@MainActivity)) {
                Updater.askPermission(this@MainActivity)
                return
            }
            scope.launch { startUpdate(api, this@MainActivity, prefs, updateVersionState, showUpdateState, updateProgressState) }
        }

        fun snooze() {
            // 86_400_000 ms is 24 hours; the snoozed version and its deadline are stored so the
            // update offer can be skipped until then.
            prefs.snoozeVersion = updateVersion; prefs.snoozeUntil = System.currentTimeMillis() + 86_400_000L
            showUpdate = false
        }

        // All three login callbacks follow one pattern: clear the error, set busy, launch the
        // flow, and on failure show its message and clear busy.
        if (!loggedIn) {
            LoginScreen(
                panel, busy, loginError,
                { panel = it; prefs.panel = it },
                { password ->
                    loginError = ""; busy = true; scope.launch {
                        try {
                            passwordLogin(api, password, prefs, this@MainActivity, loggedInState, busyState, loginErrorState)
                        } catch (e: Exception) {
                            propagateCancellation(e)
                            loginError = e.message ?: "Ошибка"
                            busy = false
                        }
                    }
                },
                { email, password, tfa ->
                    loginError = ""; busy = true; scope.launch {
                        try {
                            emailLogin(api, tfa, email, password, prefs, this@MainActivity, loggedInState, busyState, loginErrorState)
                        } catch (e: Exception) {
                            propagateCancellation(e)
                            loginError = e.message ?: "Ошибка"
                            busy = false
                        }
                    }
                },
                {
                    loginError = ""; busy = true; scope.launch {
                        try {
                            loginFlow(api, this@MainActivity, prefs, loggedInState, busyState, loginErrorState)
                        } catch (e: Exception) {
                            propagateCancellation(e)
                            loginError = e.message ?: "Ошибка"
                            busy = false
                        }
                    }
                },
            )
            // Returning here keeps the polling and token effects out of composition while logged
            // out; the token effect runs again after each login.
            return
        }

        // rigId is copied before polling so a failure goes to the screen that was open when this
        // run started, even if state changes meanwhile.
        LaunchedEffect(rigId, refresh, tab) {
            val id = rigId
            try {
                // Polls the open rig or the tab (and the farm) until rigId, refresh or tab changes.
                pollPanel(
                    api, rigIdState, rigState, rigErrorState, tabState, flightState, walletState, journalState,
                    journalMoreState, statusState, loadedAtState, tabErrorState, farmErrorState, prefs,
                    this@MainActivity, loggedInState,
                )
            } catch (e: Exception) {
                val message = failed(e)
                // Routing example: with no rig open and tab Wallets the message goes to tabError;
                // on Farm or More it goes to farmError.
                if (id != null) rigError = message
                else if (tab == Tab.Farm || tab == Tab.More) farmError = message
                else tabError = message
                journalBusy = false
            }
        }
        // Keyed on Unit, so it runs once each time the logged-in branch enters composition.
        LaunchedEffect(Unit) {
            try {
                // Refreshes the token, then offers a version newer than this one unless snoozed.
                renewTokenAndCheckUpdate(
                    api, prefs, this@MainActivity, loggedInState, statusState, rigState, rigIdState,
                    updateVersionState, showUpdateState,
                )
            } catch (e: Exception) {
                failed(e)
            }
        }

        // takeIf hides rig data whose id differs from the selected one, so a previous rig's
        // details are not shown; opening from the farm also sets rig to null first.
        rigId?.let { id ->
            BackHandler { rigId = null }
            RigScreen(
                rig?.takeIf { it.optInt("id") == id }, rigError, pendingAction,
                { rigId = null },
                { action -> act(action) { sendCommand(api, id, action) } },
                { target -> act("flight") { applyFlight(api, id, target) } },
                { body -> act("oc") { setOc(api, id, body) } },
                { enabled -> act("autofan") { setAutofan(api, id, enabled) } },
                { section, n -> loadHistoryOrJournal(api, id, section, n) },
            )
            // Returning skips the tabs, so the tab BackHandler is not registered and back only
            // closes the rig.
            return
        }

        // На прочих вкладках «назад» возвращает на ферму.
        if (tab != Tab.Farm) BackHandler { tab = Tab.Farm }

        // rigs is empty until status has loaded, which gives Flights an empty list and the badge
        // 0.
        val rigs = status?.let { list(it, "rigs") } ?: emptyList()
        Column(Modifier.fillMaxSize().background(C.bg)) {
            Box(
                Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                when (tab) {
                    Tab.Farm -> FarmScreen(
                        status, farmError, "",
                        { rig = null; rigId = it },
                        { startUpdate() },
                        { logout() },
                        updateProgress, { loadFarmHistory(api, it) },
                    )
                    // Flights gets id and name pairs, for example 7 to "rig-7", taken from the
                    // farm status rather than from the flight data.
                    Tab.Flights -> FlightsScreen(
                        flight, tabError, rigs.map { it.optInt("id") to str(it, "name") },
                    ) { id, target -> act("flight") { setFlight(api, id, target) } }
                    Tab.Wallets -> WalletsScreen(wallet, tabError)
                    // The last argument is the journal's load-more callback; journalBusy is
                    // cleared in finally, so it resets on success and on failure.
                    Tab.Journal -> JournalScreen(journal, tabError, journalBusy, journalMoreState.value) {
                        scope.launch {
                            journalBusy = true
                            try {
                                refreshJournal(api, journalState, journalMoreState, prefs, this@MainActivity, loggedInState, statusState, rigState, rigIdState, tabErrorState)
                            } catch (e: Exception) {
                                tabError = failed(e)
                            } finally {
                                journalBusy = false
                            }
                        }
                    }
                    Tab.More -> {
                        // The farm name is empty until status has loaded.
                        val farm = status?.let { str(it, "farm") } ?: ""
                        MoreScreen(
                            farm, prefs.panel, notify, updateVersion, updateProgress,
                            { notify = it; prefs.notify = it },
                            { startUpdate() },
                            { open(prefs.panel) },
                            { logout() },
                            C.dark,
                            { C.dark = it; prefs.dark = it },
                        )
                    }
                }
            }
            // The bar needs both flags: snooze clears showUpdate but keeps updateVersion, which
            // More still receives.
            if (showUpdate && updateVersion.isNotEmpty()) UpdateBar(
                updateVersion,
                updateProgress,
                { startUpdate() },
                { snooze() },
            )
            // Бейдж: сколько ригов с флагами.
            val active = rigs.count { list(it, "flags").isNotEmpty() }
            // The badge counts rigs with a non-empty flags list: with three rigs of which one has
            // flags, it shows 1.
            BottomBar(tab, active) { tab = it }
        }
    }
}
