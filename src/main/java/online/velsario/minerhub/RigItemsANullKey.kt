/*
 * Ignores its argument and always returns null for every item.
 */
package online.velsario.minerhub

object RigItemsANullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
