package online.velsario.minerhub

import kotlin.jvm.internal.Lambda

class WalletItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Looks up the caller's content type for the item at this index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
