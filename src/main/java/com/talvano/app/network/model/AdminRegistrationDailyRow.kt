/*
 * One labelled daily row holding a date string and an integer value; each field may be null.
 */
package com.talvano.app.network.model

data class AdminRegistrationDailyRow(
    val label: String? = null,
    val date: String? = null,
    val value: Int? = null,
)
