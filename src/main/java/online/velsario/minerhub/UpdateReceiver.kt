package online.velsario.minerhub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.widget.Toast

/** Result of the self-update install: opens the confirmation screen when asked to,
 *  does nothing on success and reports failures with a toast. */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status counts as failure and falls through to the toast.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_SUCCESS -> Unit
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Show the system confirmation screen.
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // A receiver's context is not an activity, so starting one needs NEW_TASK.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            else -> {
                // Every other status lands here, including the user declining the install.
                Toast.makeText(
                    context,
                    "Обновление не установилось. Скачайте его в панели: Настройки → Скачать для Android.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
