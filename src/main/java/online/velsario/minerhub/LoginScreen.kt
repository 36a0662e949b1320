package online.velsario.minerhub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Экран входа: адрес панели, пароль панели, почта (вход или регистрация), Telegram-бот. */
@Composable
fun LoginScreen(
    panel: String, busy: Boolean, error: String,
    onPanel: (String) -> Unit, onPassword: (String) -> Unit,
    onEmail: (email: String, password: String, register: Boolean) -> Unit,
    onBot: () -> Unit,
) {
    var password by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var emailPassword by remember { mutableStateOf("") }
    var register by remember { mutableStateOf(false) }
    LazyColumn(
        Modifier.fillMaxSize().background(C.bg),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(52.dp).neuSurface(C.card, 100.dp, C.dark, depth = 7.dp),
                    contentAlignment = Alignment.Center,
                ) { ComposableSingletonsScreens.lambda1() }
                Spacer(Modifier.width(12.dp))
                ComposableSingletonsScreens.lambda2(this)
            }
        }
        if (busy) item { LinearProgressIndicator(Modifier.fillMaxWidth(), color = C.green, trackColor = C.track) }
        if (error.isNotEmpty()) item {
            Tile(Modifier.fillMaxWidth(), color = C.redBg) {
                Column {
                    ComposableSingletonsScreens.lambda5()
                    Spacer(Modifier.height(4.dp))
                    T(error, color = C.text)
                }
            }
        }
        item {
            Field(panel, onPanel, "Адрес панели")
        }
        item {
            Tile(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Caps("Пароль панели")
                    Field(password, { password = it }, "Пароль", secret = true)
                    PillButton("Войти", C.green, C.greenInk, Modifier.fillMaxWidth(), enabled = !busy) {
                        onPassword(password)
                    }
                }
            }
        }
        item {
            Tile(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Caps("Учётная запись")
                    Field(email, { email = it }, "Email")
                    Field(emailPassword, { emailPassword = it }, "Пароль учётной записи", secret = true)
                    Row(
                        Modifier.fillMaxWidth().toggleable(register, enabled = !busy) { register = it },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        T("Регистрация", modifier = Modifier.weight(1f))
                        Switch(register, null, enabled = !busy)
                    }
                    PillButton(
                        if (register) "Зарегистрироваться" else "Войти",
                        C.green, C.greenInk, Modifier.fillMaxWidth(), enabled = !busy,
                    ) { onEmail(email, emailPassword, register) }
                }
            }
        }
        item {
            PillButton("Войти через Telegram-бота", C.blueBg, C.blue, Modifier.fillMaxWidth(), enabled = !busy) {
                onBot()
            }
        }
        item {
            Column {
                ComposableSingletonsScreens.lambda6(this@item)
                Spacer(Modifier.height(6.dp))
                T(
                    "Укажите адрес панели и войдите паролем панели или своей почтой. " +
                        "Вход через бота откроет Telegram: подтвердите вход там, приложение войдёт само.",
                    13.sp, FontWeight.Normal, C.muted,
                )
            }
        }
        item { ComposableSingletonsScreens.lambda4() }
    }
}

@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, secret: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        shape = RoundedCornerShape(24.dp),
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation()
            else VisualTransformation.None,
    )
}
