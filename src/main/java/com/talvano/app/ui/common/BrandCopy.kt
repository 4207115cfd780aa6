/*
 * Holds the brand tagline as a compile-time string constant.
 */
package com.talvano.app.ui.common

object BrandCopy {
    /** Primary tagline. */
    const val TAGLINE = "One Platform. Unlimited Possibilities."
}
