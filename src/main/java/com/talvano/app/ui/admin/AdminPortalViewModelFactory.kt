/*
 * Supplies AdminPortalViewModel instances, each built on a new AdminReportsRepository that
 * receives the token given to this factory.
 */
package com.talvano.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talvano.app.data.AdminReportsRepository

class AdminPortalViewModelFactory(
    private val token: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AdminPortalViewModel(AdminReportsRepository(token)) as T
    }
}
