package online.velsario.minerhub

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/** Кошельки фермы; нажатие на плитку копирует адрес. */
@Composable
fun WalletsScreen(wallets: JSONObject?, error: String) {
    val context = LocalContext.current
    val list = wallets?.let { list(it, "wallets") } ?: emptyList()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { TabHead("Кошельки", "Нажмите кошелёк, чтобы скопировать адрес", error, wallets == null && error.isEmpty()) }
        @Suppress("UNCHECKED_CAST")
        items(
            list.size,
            key = WalletItemKey({ (it as JSONObject).optInt("id") }, list) as (Int) -> Any,
            contentType = WalletItemContentType({ null }, list),
            itemContent = WalletItemContent(list, context) as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}

/** Нажатие на кошелёк: адрес в буфер обмена и тост. */
internal class WalletTileAction(private val context: Context, private val address: String) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("address", address))
        Toast.makeText(context, "Адрес скопирован", Toast.LENGTH_SHORT).show()
    }
}

/** Монета и имя кошелька, под ними адрес в цветах монеты (light — фон, dark — текст). */
@Composable
fun WalletTileContent(address: String, item: JSONObject, light: Color, dark: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CoinChip(str(item, "coin"))
            T(str(item, "name"), 16.sp, FontWeight.ExtraBold, maxLines = 1)
        }
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(light).padding(horizontal = 10.dp, vertical = 8.dp)) {
            T(address, 12.sp, FontWeight.SemiBold, dark, maxLines = 2)
        }
    }
}
