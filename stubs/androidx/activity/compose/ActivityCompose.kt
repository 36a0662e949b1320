// Stand-in for androidx.activity.compose (not served here): setContent keeps the content on the
// activity for the phone stand-in to compose; BackHandler registers with the activity's back press.
@file:JvmName("ActivityComposeStandIn")

package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    this.content = { CompositionLocalProvider(LocalContext provides this) { content() } }
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val latest by rememberUpdatedState(onBack)
    DisposableEffect(activity, enabled) {
        val callback = { latest() }
        if (enabled) activity.backCallbacks.add(callback)
        onDispose { activity.backCallbacks.remove(callback) }
    }
}
