/*
 * Renders one wallet entry of a lazy list. It reads the JSONObject at the given index, derives a
 * light and dark coin color and the address from it, and shows a full-width Tile whose body is
 * WalletTileContent. The tile's click action is a WalletTileAction built from context and address.
 * It is kept in composer memory and rebuilt only when either of those changes. Change flags are
 * merged first, so the whole body can be skipped when nothing changed.
 */
package online.velsario.minerhub

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import org.json.JSONObject

class WalletItemContent(private val items: List<Any?>, private val context: Context) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Change flags: scope in the low bits, index in bits 4-5
        var dirty = changed
        // When the caller gave no scope flag, ask the composer: 4 marks the scope changed, 2
        // unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked bits equal 146 (0x80|0x10|0x02): scope and index unchanged
        // plus bit 0x80 from changed; e.g. changed=0 with nothing new gives dirty 18, and 18 and
        // 0x93 is 18, so the body runs.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // An entry that is not a JSONObject throws ClassCastException here.
            val item = items[index] as JSONObject
            composer.startReplaceGroup(903294064)
            val (light, dark) = coinColors(str(item, "coin"))
            val address = str(item, "address")
            composer.startReplaceGroup(998973061)
            // Non-short-circuit or runs both compares every time, so each one updates its own
            // remembered slot.
            val invalid = composer.changedInstance(context) or composer.changed(address)
            var remembered = composer.rememberedValue()
            // Composer.Empty marks a slot never filled, so the first composition always builds the
            // action.
            if (invalid || remembered === Composer.Empty) {
                remembered = WalletTileAction(context, address)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val action = remembered as () -> Unit
            composer.endReplaceGroup()
            val tile: @Composable () -> Unit = {
                @Suppress("DEPRECATION")
                Tile(modifier = Modifier.fillMaxWidth(), onClick = action) {
                    WalletTileContent(address, item, light, dark)
                }
            }
            // A composable lambda is a (Composer, Int) function at runtime; run it with this composer
            @Suppress("UNCHECKED_CAST")
            val invokeTile = tile as (Composer, Int) -> Unit
            // Passing 0 gives the tile lambda no change info, so it checks its own inputs.
            invokeTile(composer, 0)
            // Closes the group opened before the colors; the inner action group was closed
            // earlier.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
