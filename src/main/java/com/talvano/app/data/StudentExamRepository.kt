package com.talvano.app.data

import com.talvano.app.network.StudentApiService
import com.talvano.app.network.model.DeleteAccountRequest
import com.talvano.app.network.model.MyPasswordUpdateRequest
import com.talvano.app.network.model.ShopListResult
import com.talvano.app.network.model.StudentProfilePayload
import com.talvano.app.network.model.StudentProfileUpdateRequest
import com.talvano.app.network.model.SubscriptionPaperItem

class StudentExamRepository(private val studentApiService: StudentApiService) {

    companion object {

        const val CHECK_CONNECTIVITY_USER_MESSAGE = "Can't reach the server. Please check your internet connection and try again."
        const val STUDENT_RESULTS_DISPLAY_LIMIT = 10
    }

    suspend fun myProfile(): Result<StudentProfilePayload> =
        safeApiCall { studentApiService.myProfile().data }

    suspend fun updateProfile(
        name: String?,
        email: String?,
        mobileNumber: String?,
        dateOfBirth: String?,
        address: String?
    ): Result<StudentProfilePayload> = safeApiCall {
        studentApiService.updateProfile(
            StudentProfileUpdateRequest(
                name = name,
                email = email,
                mobileNumber = mobileNumber,
                dateOfBirth = dateOfBirth,
                address = address
            )
        ).data
    }

    suspend fun updateMyPassword(
        currentPassword: String?,
        newPassword: String?,
        newPasswordConfirmation: String?
    ): Result<String> = safeApiCall {
        // A blank current password is sent as absent
        val cur = currentPassword?.trim()?.takeIf { it.isNotEmpty() }
        // The new password and its confirmation go out as given, untrimmed. Only the current
        // password is normalised.
        studentApiService.updateMyPassword(
            MyPasswordUpdateRequest(
                currentPassword = cur,
                newPassword = newPassword,
                newPasswordConfirmation = newPasswordConfirmation
            )
        ).message.orEmpty()
    }

    suspend fun deleteMyAccount(password: String?): Result<String> = safeApiCall {
        // The password is sent untrimmed, and only an empty one becomes absent. The confirmation
        // is always the fixed word "DELETE".
        studentApiService.deleteMyAccount(
            DeleteAccountRequest(
                password = password?.takeIf { it.isNotEmpty() },
                confirmation = "DELETE"
            )
        ).message.orEmpty()
    }

    /**
     * A missing meta block passes null on to dummyPurchaseEnabled rather than failing the call.
     */
    suspend fun mySubscriptionPapers(): Result<ShopListResult<SubscriptionPaperItem>> = safeApiCall {
        val env = studentApiService.mySubscriptionPapers()
        ShopListResult(
            data = env.data,
            dummyPurchaseEnabled = dummyPurchaseEnabled(env.meta?.dummyPurchaseEnabled)
        )
    }
}
