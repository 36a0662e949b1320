/*
 * Maps a lazy-list index to that item's content type through contentType.
 */
package online.velsario.minerhub

class RigItemsAContentType(private val contentType: (Any?) -> Any?,
                           private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType.invoke(items[i])
}
