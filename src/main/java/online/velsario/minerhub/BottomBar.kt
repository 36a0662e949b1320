package online.velsario.minerhub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A tab's icon from its path: filled for the selected tab, stroked for the others. */
fun tabIcon(path: String, filled: Boolean): ImageVector = if (filled) glyph(path) else strokeIcon(path)

/** Нижняя панель: пять вкладок; на «Ферме» бейдж с числом ригов с флагами. */
@Composable
fun BottomBar(tab: Tab, badge: Int, onTab: (Tab) -> Unit) {
    Row(Modifier.fillMaxWidth().background(C.bar).padding(vertical = 6.dp)) {
        for (t in Tab.entries) {
            val on = t == tab
            val ink = if (on) C.violet else C.muted
            Column(
                Modifier.weight(1f).clickable { onTab(t) }.padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BadgedBox({
                    if (t == Tab.Farm && badge > 0) Badge(containerColor = C.red, contentColor = Color.White) {
                        T(badge.toString(), 9.sp, FontWeight.ExtraBold, Color.White)
                    }
                }) {
                    Icon(if (on) t.filled else t.outline, null, Modifier.size(24.dp), ink)
                }
                Spacer(Modifier.height(3.dp))
                T(t.title, 10.sp, if (on) FontWeight.ExtraBold else FontWeight.SemiBold, ink, maxLines = 1)
            }
        }
    }
}
