/*
 * Turns the repository's subscription papers call into an object invoked like a function, reaching
 * the repository through the given view model.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.SubscriptionPaperItem
import kotlinx.coroutines.CoroutineScope

class ReloadVisibleTabSubscriptionPapersFetch(private val viewModel: StudentPortalViewModel) {

        /**
         * Returns the repository's Result as is; nothing is filtered or retried here.
         */
        suspend operator fun invoke(scope: CoroutineScope): Result<ShopListResult<SubscriptionPaperItem>> =
            viewModel.repo.mySubscriptionPapers()
    }
