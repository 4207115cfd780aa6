/*
 * Turns a list index into the key function's result for that item.
 */
package com.talvano.app

internal class StudentSubscriptionsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
