// Stand-in for the Android-only LocalContext of androidx.compose.ui (the desktop artifacts served
// here lack it); setContent provides the activity.
@file:JvmName("LocalContextStandIn")

package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
