/*
 * Turns the repository's promotions call into an object invoked like a function.
 */
package com.talvano.app.ui.student

import com.talvano.app.network.model.PromotionsPayload
import kotlinx.coroutines.CoroutineScope

class ReloadVisibleTabPromotionsFetch(private val viewModel: StudentPortalViewModel) {

        /**
         * The repository's Result passes through unchanged, success or failure alike.
         */
        suspend operator fun invoke(scope: CoroutineScope): Result<PromotionsPayload> = viewModel.repo.myPromotions()
    }
