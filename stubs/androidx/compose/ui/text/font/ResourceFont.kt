// Stand-in for the Android-only Font(resId, …) of androidx.compose.ui.text: the font file is read
// from the app's own resources when text first needs it.
@file:JvmName("ResourceFontStandIn")

package androidx.compose.ui.text.font

import android.app.ActivityThread
import androidx.compose.ui.text.platform.Font as DataFont

fun Font(
    resId: Int,
    weight: FontWeight = FontWeight.Normal,
    style: FontStyle = FontStyle.Normal,
    variationSettings: FontVariation.Settings = FontVariation.Settings(weight, style),
): Font = DataFont(
    "res-$resId-${weight.weight}",
    { ActivityThread.currentApplication().resources.openRawResource(resId).use { it.readBytes() } },
    weight, style, variationSettings,
)
