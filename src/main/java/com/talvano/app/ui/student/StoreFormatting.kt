package com.talvano.app.ui.student

import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.formatInrFromPaise
import com.talvano.app.ui.common.formatIsoAccessDisplay

// Formatters the portal hands to the store and payment screens.

/** Paise as rupees, e.g. 49900 gives "₹499.00". */
internal fun formatRupees(paise: Int): String = formatInrFromPaise(paise, "INR")

/** Access and payment dates as a day, e.g. "2025-06-01T10:00" gives "1 Jun 2025"; null gives "—". */
internal fun formatIsoDate(iso: String?): String = formatIsoAccessDisplay(iso)

/** A payment's status as the payment history shows it; a missing status gives "—". */
internal fun paymentStatusLabel(status: String?): String =
    status?.takeIf { it.isNotBlank() }?.let { displayTitleCase(it) } ?: "—"
