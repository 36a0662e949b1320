/*
 * Maps a list index to the key computed for that item.
 */
package online.velsario.minerhub

class RigItemsAKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key.invoke(items[index])
}
