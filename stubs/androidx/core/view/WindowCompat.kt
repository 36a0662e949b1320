// Stand-in for androidx.core.view.WindowCompat (AndroidX is not served here): the insets controller
// sets the light/dark system bar appearance through the platform's WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

object WindowCompat {
    /**
     * The view argument is ignored in this stub; AndroidX also supports versions before Android 11
     * through decor-view flags.
     */
    @JvmStatic
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window)
}

class WindowInsetsControllerCompat(private val window: Window) {
    var isAppearanceLightStatusBars: Boolean
        get() = has(APPEARANCE_LIGHT_STATUS_BARS)
        set(value) = set(APPEARANCE_LIGHT_STATUS_BARS, value)

    var isAppearanceLightNavigationBars: Boolean
        get() = has(APPEARANCE_LIGHT_NAVIGATION_BARS)
        set(value) = set(APPEARANCE_LIGHT_NAVIGATION_BARS, value)

    private fun has(flag: Int) = (window.insetsController?.systemBarsAppearance ?: 0) and flag != 0

    private fun set(flag: Int, on: Boolean) {
        window.insetsController?.setSystemBarsAppearance(if (on) flag else 0, flag)
    }
}
