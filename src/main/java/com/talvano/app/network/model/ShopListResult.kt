/*
 * Pairs a generic item list with a flag that defaults to false.
 */
package com.talvano.app.network.model

data class ShopListResult<T>(
    val items: List<T>,
    val dummyPurchaseEnabled: Boolean = false,
)
