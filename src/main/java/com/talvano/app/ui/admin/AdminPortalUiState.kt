/*
 * Immutable snapshot of the admin portal screen: the selected destination and period, loading and
 * refreshing flags, an optional error message and nullable report payloads for the sections.
 */
package com.talvano.app.ui.admin

import com.talvano.app.data.AdminReportsRepository
import com.talvano.app.network.model.AdminAccuracyData
import com.talvano.app.network.model.AdminActivityData
import com.talvano.app.network.model.AdminLiveData
import com.talvano.app.network.model.AdminOverviewData
import com.talvano.app.network.model.AdminPaymentsData
import com.talvano.app.network.model.AdminRegistrationsData
import com.talvano.app.network.model.AdminRiskData
import com.talvano.app.network.model.AdminTestsData
import com.talvano.app.network.model.AdminTopStudentsData

/**
 * Every payload defaults to null and period starts from AdminReportsRepository.DEFAULT_PERIOD; as
 * a data class, the state changes by copy rather than by mutation.
 */
data class AdminPortalUiState(
    val destination: AdminPortalDestination = AdminPortalDestination.Overview,
    val period: String = AdminReportsRepository.DEFAULT_PERIOD,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val overview: AdminOverviewData? = null,
    val live: AdminLiveData? = null,
    val activity: AdminActivityData? = null,
    val tests: AdminTestsData? = null,
    val accuracy: AdminAccuracyData? = null,
    val risk: AdminRiskData? = null,
    val topStudents: AdminTopStudentsData? = null,
    val payments: AdminPaymentsData? = null,
    val registrations: AdminRegistrationsData? = null
)
