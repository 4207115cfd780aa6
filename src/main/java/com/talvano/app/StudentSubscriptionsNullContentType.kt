/*
 * Content-type function that returns null for any item it receives.
 */
package com.talvano.app

internal object StudentSubscriptionsNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
