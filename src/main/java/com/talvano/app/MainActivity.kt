/*
 * Hosts the Compose shell and also receives Razorpay checkout results. Each launch or new intent
 * is resolved into at most one pending deep link, either an auth link or a portal tab. These are
 * kept in Compose state so HomeScreen sees them, and HomeScreen reports back through callbacks
 * once it has handled each one. The payment callbacks take and clear
 * RazorpayCoordinator.pendingTarget, then publish either a success or a failure through the
 * coordinator.
 */
package com.talvano.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent
import com.talvano.app.ui.shell.AuthDeepLink
import com.talvano.app.ui.shell.HomeScreen
import com.talvano.app.ui.shell.PortalDeepLink
import com.talvano.app.ui.theme.CrackTETTheme
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

class MainActivity : ComponentActivity(), PaymentResultWithDataListener {
    /**
     * Both fields are backed by mutableStateOf, so assigning them from onNewIntent recomposes
     * HomeScreen with the new values.
     */
    private var pendingDeepLinkTab by mutableStateOf<String?>(null)
    private var pendingAuthDeepLink by mutableStateOf<AuthDeepLink?>(null)

    /**
     * An auth link takes priority: a portal tab is resolved only when no auth link was found, so
     * the two are never both set. Each call replaces any values that are still pending.
     */
    private fun captureLaunchIntents(intent: Intent?) {
        pendingAuthDeepLink = PortalDeepLink.resolveAuthDeepLink(intent?.data)
        pendingDeepLinkTab = if (pendingAuthDeepLink == null) {
            PortalDeepLink.resolvePortalTabFromUri(intent?.data)
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        captureLaunchIntents(intent)
        // Content is drawn edge to edge behind the system bars, so the Compose layout must handle
        // the insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val navy = Color.parseColor("#041C2E")
        window.statusBarColor = navy
        window.navigationBarColor = navy
        val wic = WindowInsetsControllerCompat(window, window.decorView)
        // Dark app shell: light status/nav icons.
        wic.isAppearanceLightStatusBars = false
        wic.isAppearanceLightNavigationBars = false
        setContent {
            CrackTETTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    HomeScreen(
                        pendingDeepLinkTab = pendingDeepLinkTab,
                        onConsumedDeepLink = { consumed ->
                            if (pendingDeepLinkTab == consumed) {
                                pendingDeepLinkTab = null
                            }
                        },
                        pendingAuthDeepLink = pendingAuthDeepLink,
                        onConsumedAuthDeepLink = { pendingAuthDeepLink = null },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent return the newest one instead of
        // the launch intent.
        setIntent(intent)
        captureLaunchIntents(intent)
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        val target = RazorpayCoordinator.pendingTarget
        // The target is cleared before validation so that no later callback can reuse it, whatever
        // the outcome.
        RazorpayCoordinator.pendingTarget = null
        val orderId = paymentData?.orderId
        // The listener's payment id argument is used when PaymentData carries none.
        val payId = paymentData?.paymentId ?: razorpayPaymentId
        val signature = paymentData?.signature
        if (target != null && !orderId.isNullOrBlank() && !payId.isNullOrBlank() && !signature.isNullOrBlank()) {
            RazorpayCoordinator.publishSuccess(target, orderId, payId, signature)
        } else {
            // A success only counts when all four values are present; a missing target or a blank
            // order id, payment id or signature ends up here.
            RazorpayCoordinator.publishFailure(
                0,
                "Could not confirm payment details. If an amount was debited, contact your school with this screen visible.",
            )
        }
    }

    override fun onPaymentError(errorCode: Int, description: String?, paymentData: PaymentData?) {
        // The target is dropped on every error, so a retry must set it again.
        RazorpayCoordinator.pendingTarget = null
        // Error code 0 means the user cancelled the payment.
        if (errorCode == 0) {
            RazorpayCoordinator.publishFailure(errorCode, "Payment was cancelled.")
        } else {
            // The description is passed through as is and may be null.
            RazorpayCoordinator.publishFailure(errorCode, description)
        }
    }
}
