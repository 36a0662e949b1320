package online.velsario.minerhub

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

// Отмену корутины пробрасывает дальше, прочие ошибки оставляет вызывающему.
suspend fun Throwable.propagateCancellation() {
    // Cancellation is rethrown first so that a caller never mistakes it for an ordinary load
    // failure.
    if (this is CancellationException) throw this
    // This also rethrows if the job was cancelled while another exception was being raised.
    coroutineContext.ensureActive()
}

// Ошибка загрузки даёт null, отмена корутины не глотается.
suspend fun <T : Any> optionalData(block: suspend () -> T?): T? = try {
    block()
} catch (cause: Exception) {
    cause.propagateCancellation()
    null
}

/** Plain-function form of [Throwable.propagateCancellation], as the callers write it. */
@JvmName("propagateCancellationOf")
suspend fun propagateCancellation(e: Throwable) = e.propagateCancellation()
