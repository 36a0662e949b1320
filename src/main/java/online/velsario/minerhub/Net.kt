/*
 * Holds one shared OkHttp client and turns network exceptions into Russian messages for the user.
 * Every request through the client passes an interceptor that sets the User-Agent header to the
 * app name and build version. reason picks its message from the exception's subtype and falls back
 * to the exception's simple class name.
 */
package online.velsario.minerhub

import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object Net {
    /** Client that prefers IPv4 addresses, waits 8s to connect and 30s for a response,
     *  and retries on connection failure. */
    val client: OkHttpClient = OkHttpClient.Builder()
        .dns(object : Dns {
            // sortedBy is stable, so the resolver's order is kept within each address family. IPv6
            // addresses stay in the list after the IPv4 ones, so a host with only IPv6 addresses
            // still resolves.
            override fun lookup(hostname: String): List<InetAddress> =
                Dns.SYSTEM.lookup(hostname).sortedBy { if (it is Inet4Address) 0 else 1 }
        })
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("User-Agent", "MinerHub-Android/${BuildConfig.VERSION_NAME}").build())
        }
        .build()

    /** Human reason for a network failure. */
    fun reason(e: IOException): String = when (e) {
        is UnknownHostException -> "Адрес панели не находится — проверьте интернет."
        is SocketTimeoutException -> "Панель не отвечает — проверьте интернет."
        is SSLException -> "Связь с панелью перехвачена или оборвана (SSL). Попробуйте другую сеть."
        else -> "Нет связи с панелью: ${e.javaClass.simpleName}. Проверьте интернет."
    }
}
