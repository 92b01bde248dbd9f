/*
 * Drives the sign-up form in MainActivity and checks that it refuses, first, a mobile number that
 * is too short and then a password that is too short. Each time it shows an error and sends
 * nothing to LabServer.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.weldevel.patient.LabServer
import com.weldevel.patient.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * Rule order 0 starts the server before the order 1 rule launches the activity.
     */
    @get:Rule(order = 0) val server = LabServer
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun signUpRefusesBadInputWithoutARequest() {
        rule.onNodeWithText("Sign Up").performClick()
        rule.onNodeWithText("Full Name *").performTextInput("Meera Nair")
        rule.onNodeWithText("Mobile Number *").performTextInput("98765")
        rule.onNodeWithText("Register & Create UHID").performScrollTo().performClick()
        rule.onNodeWithText("Please enter valid name and 10-digit mobile number.").assertExists()

        // The field is found by its current text, and appending makes ten digits, so only the
        // five-character password is left to fail.
        rule.onNodeWithText("98765").performTextInput("43210")
        rule.onNodeWithText("Secure App Password *").performTextInput("abc12")
        rule.onNodeWithText("Register & Create UHID").performScrollTo().performClick()
        rule.onNodeWithText("Password must be at least 6 characters.").assertExists()
        // A count of zero on the register path proves both checks ran before any network call.
        assertEquals(0, LabServer.requests("/api/patient/register"))
    }
}
