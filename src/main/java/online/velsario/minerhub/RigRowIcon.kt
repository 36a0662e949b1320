/*
 * Draws the rig icon for a list row, green when the rig is online and muted otherwise, with no
 * content description.
 */
package online.velsario.minerhub

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RigRowIcon(online: Boolean) {
    Icon(
        Icons2.rigs, null, Modifier.size(22.dp),
        if (online) C.green else C.muted
    )
}
