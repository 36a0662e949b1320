// Stand-in for androidx.activity.ComponentActivity (AndroidX is not served here): an Activity that
// keeps the Compose content handed to setContent and the callbacks of BackHandler. The phone
// stand-in (Robolectric with Compose's desktop renderer) composes `content`.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** The content given to setContent, wrapped so that LocalContext and BackHandler reach it. */
    var content: (@Composable () -> Unit)? = null
        internal set

    internal val backCallbacks = ArrayList<() -> Unit>()

    /** The newest BackHandler takes the press; with none, the activity finishes as usual. */
    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull()
        if (callback != null) callback() else @Suppress("DEPRECATION") super.onBackPressed()
    }
}
