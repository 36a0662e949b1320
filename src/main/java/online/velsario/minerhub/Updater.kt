package online.velsario.minerhub

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Самообновление: скачивает APK панели и ставит его через PackageInstaller. */
object Updater {
    /** May this app install packages ("install unknown apps" granted)? */
    fun allowed(ctx: Context): Boolean = ctx.packageManager.canRequestPackageInstalls()

    /** Opens the system screen where the user grants this app the install permission. */
    fun askPermission(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")),
        )
    }

    /** Streams url into the cache; progress gets 0..1 by Content-Length (nothing when unknown). */
    suspend fun download(ctx: Context, url: String, progress: (Float) -> Unit): File = withContext(Dispatchers.IO) {
        val file = File(ctx.cacheDir, "MinerHub.apk")
        try {
            Net.client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                if (resp.code != 200) throw ApiError("Не удалось скачать обновление (${resp.code})")
                val body = resp.body ?: throw ApiError("Панель не отдала файл обновления")
                val total = body.contentLength()
                body.byteStream().use { input ->
                    file.outputStream().use { out ->
                        val buf = ByteArray(64 * 1024)
                        var done = 0L
                        var shown = -1
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            ensureActive()
                            // Reported per whole percent, so the UI is not flooded with states.
                            val pct = if (total > 0) (done * 100 / total).toInt().coerceAtMost(100) else -1
                            if (pct >= 0 && pct != shown) { shown = pct; progress(pct / 100f) }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            propagateCancellation(e)
            throw ApiError(Net.reason(e))
        }
        file
    }

    /** Hands the APK to a PackageInstaller session; its status arrives at UpdateReceiver. */
    fun install(ctx: Context, file: File) {
        val installer = ctx.packageManager.packageInstaller
        val id = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(id).use { session ->
            session.openWrite("MinerHub.apk", 0, file.length()).use { out ->
                file.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            // The installer fills in the status extras, so the intent must stay mutable (API 31+).
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            val status = PendingIntent.getBroadcast(ctx, id, Intent(ctx, UpdateReceiver::class.java), flags)
            session.commit(status.intentSender)
        }
    }
}
