/*
 * Drives MainActivity end to end against the lab server. It covers the launch route by sign-in
 * state, each sign-in path ending on a Home with nothing behind it, drawer navigation and log-out,
 * and the offline notice following network callbacks.
 */
package com.weldevel.patient

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weldevel.patient.data.local.SessionVault
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val server = LabServer
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launch(signedIn: Boolean = false) {
        // A signed-in launch stores a session before the activity starts, so the activity finds it
        // at startup.
        if (signedIn) SessionVault(context).saveSession("mobile_session_token_CP-UHID-2026-0007", "CP-UHID-2026-0007", "8787878787", "Arjun Mehta")
        scenario = ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    /**
     * Succeeds once any node shows the text, and fails after ten seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // Home is alone on the back stack: Back leaves the app rather than returning to LoginScreen.
    private fun assertHomeAlone() {
        waitFor("Your Reports")
        var finishing = false
        // If Back finishes the activity, there was no earlier screen to return to.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }

    private fun openDrawerItem(label: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText(label).performClick()
    }

    @Test fun launcherOpensLoginWhenSignedOutAndHomeWhenSignedIn() {
        launch()
        waitFor("Phone OTP")
        // The first activity is closed before relaunching, so the second launch starts fresh with
        // the saved session.
        scenario.close()
        launch(signedIn = true)
        waitFor("Your Reports")
        rule.onNodeWithText("Phone OTP").assertDoesNotExist()
    }

    @Test fun phoneOtpSignInGoesHome() {
        launch()
        rule.onNodeWithText("Send 6-Digit OTP").performClick()
        waitFor("6-Digit Verification Code")
        // The code is read from the server's log, so the test types whatever the server generated
        // for this number.
        rule.onNodeWithText("6-Digit Verification Code").performTextInput(LabServer.otpFor("8787878787"))
        // Scrolled to first, so the button is in the visible area before the click.
        rule.onNodeWithText("Verify & Access Portal").performScrollTo().performClick()
        assertHomeAlone()
    }

    @Test fun uhidSignInGoesHome() {
        launch()
        rule.onNodeWithText("UHID Pass").performClick()
        rule.onNodeWithText("Log In with UHID").performClick()
        assertHomeAlone()
    }

    @Test fun registeringGoesHomeAsTheNewPatient() {
        launch()
        rule.onNodeWithText("Sign Up").performClick()
        rule.onNodeWithText("Full Name *").performTextInput("Meera Nair")
        rule.onNodeWithText("Mobile Number *").performTextInput("9123456780")
        rule.onNodeWithText("Secure App Password *").performTextInput("secret1")
        rule.onNodeWithText("Register & Create UHID").performScrollTo().performClick()
        // A new patient has no reports, so this text confirms that Home loaded for the new
        // account.
        waitFor("No reports yet.")
        assertHomeAlone()
    }

    @Test fun guestGoesHome() {
        launch()
        rule.onNodeWithText("Continue as Guest Patient").performClick()
        assertHomeAlone()
    }

    @Test fun drawerItemOpensItsScreenAndLogOutLeavesLoginAlone() {
        launch(signedIn = true)
        openDrawerItem("Support")
        waitFor("Clinical Support Desk")
        rule.onNodeWithContentDescription("Back").performClick()
        openDrawerItem("Log out")
        waitFor("Phone OTP")
        var finishing = false
        // Back finishing the activity shows that log-out left nothing behind the login screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
        // The vault is checked directly, so a log-out that only changed screens would fail here.
        assertTrue(!SessionVault(context).isLoggedIn())
    }

    @Test fun offlineNoticeFollowsTheNetwork() {
        launch(signedIn = true)
        val notice = "You are offline. Data shown may be out of date."
        waitFor("Your Reports")
        rule.onNodeWithText(notice).assertDoesNotExist()
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // One shadow network is used for both the lost and the available callbacks, so the app
        // sees the same network go and come back.
        val network = ShadowNetwork.newInstance(1)
        // Active network info is changed before the callbacks fire, so a callback that rechecks
        // connectivity reads the new state.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        waitFor(notice)
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        // Polls rather than asserting once, as the notice may go only after recomposition.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(notice).fetchSemanticsNodes().isEmpty() }
    }
}
