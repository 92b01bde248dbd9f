/*
 * Walks the drawer's screens in MainActivity with a session for the demo patient saved before
 * launch, so the app starts signed in. An empty compose rule is used because the activity is
 * started by hand in @Before, after the session is written. Tests open a screen through the Menu
 * drawer, then wait up to ten seconds for data loaded from LabServer before asserting. scrollTo
 * keeps retrying a scroll through the screen's list until the item exists, since items only appear
 * once the server has answered. Expected booking and ticket numbers assume the server numbers new
 * records after its seeded ones.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weldevel.patient.LabServer
import com.weldevel.patient.MainActivity
import com.weldevel.patient.data.local.SessionVault
import java.time.Year
import java.time.YearMonth
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer's screens, used as the seeded demo patient (stubs/lab_server.py) signed in at launch. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule(order = 0) val server = LabServer
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The session must be stored before launch, because the activity reads it as it starts.
     */
    @Before fun signInAndLaunch() {
        SessionVault(ApplicationProvider.getApplicationContext())
            .saveSession("mobile_session_token_CP-UHID-2026-0007", "CP-UHID-2026-0007", "8787878787", "Arjun Mehta")
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Closing the scenario stops the activity before the next test launches its own.
     */
    @After fun close() = scenario.close()

    private fun open(drawerItem: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText(drawerItem).performClick()
    }

    /**
     * Polls until some node has the text, or contains it when substring is true, and fails after
     * ten seconds.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Returns a Boolean instead of asserting, so several checks can be joined in one wait
     * condition.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun assertShown(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    private fun assertGone(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertDoesNotExist() }

    // Scrolls the screen's list to the item with this text, waiting until the list has it.
    private fun scrollTo(text: String) = rule.waitUntil(10_000) {
        // performScrollToNode throws while the list lacks the item, and runCatching turns that
        // into another try.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    // ---- Health Trends, Billing, Profile, Notifications ----

    @Test fun healthTrendsShowServerTrendsAndBookNowConfirmsTheBooking() {
        open("Health Trends")
        scrollTo("HbA1c")
        assertShown("5.7 %", "Reference: 4.0 - 5.6", "ABNORMAL")
        rule.onNodeWithText("Falling: 6.4 to 5.7 %", substring = true).assertExists()

        scrollTo("Book Now")
        rule.onNodeWithText("Book Now").performClick()
        waitFor("confirmed for Diagnostic Health Checkup", substring = true)
        // The server numbers bookings in sequence; the seed holds six.
        assertShown("Booking CP-${YearMonth.now()}-0007 confirmed for Diagnostic Health Checkup.")
        rule.onNodeWithText("OK").performClick()
        // Pressing OK must close the booking dialog.
        assertGone("Health Checkup Booking")
    }

    @Test fun billingShowsTheServerSummaryAndInvoices() {
        open("Billing")
        waitFor("₹2950.00")
        assertShown("₹3300.00", "₹350.00")
        // Scrolling to both invoices shows the whole list can be reached.
        scrollTo("INV-2026-0004")
        scrollTo("INV-2026-0001")
        assertShown("INV-2026-0001")
    }

    @Test fun profileShownAndSwitchingToADependentShowsTheirProfile() {
        open("Profile")
        waitFor("arjun.mehta@example.com")
        assertShown("Arjun Mehta", "CP-UHID-2026-0007", "B+", "Neha Mehta (9811122233)")

        scrollTo("Switch Family Profile")
        rule.onNodeWithText("Switch Family Profile").performClick()
        waitFor("Neha Mehta (Spouse)")
        // In the switcher the signed-in patient's row shows both the "(You)" label and the active
        // mark.
        rule.onNode(hasText("Arjun Mehta (You)") and hasText("✓ Active")).assertExists()
        rule.onNodeWithText("Neha Mehta (Spouse)").performClick()

        // Waits until the new UHID shows and the "Family Profiles" list has closed, so the checks
        // below run after the switch.
        rule.waitUntil(10_000) { shown("CP-UHID-2026-0008") && !shown("Family Profiles") }
        assertShown("Neha Mehta", "Female", "O+")
        assertGone("arjun.mehta@example.com", "CP-UHID-2026-0007")

        // The signed-in patient stays the primary, so switching back is allowed.
        scrollTo("Switch Family Profile")
        rule.onNodeWithText("Switch Family Profile").performClick()
        rule.onNodeWithText("Arjun Mehta (You)").performClick()
        waitFor("arjun.mehta@example.com")
    }

    @Test fun notificationsShowTheServerListWithTheUnreadOneMarked() {
        open("Notifications")
        waitFor("Sample Received in Lab")
        assertShown(
            "Your EDTA Whole Blood sample (barcode CP-SMP-501407) was received for Complete Blood Count processing.",
            "REPORTS • 2026-10-25 13:35",
            "Booking Confirmation"
        )
        // Exactly one notification carries the Unread description.
        rule.onAllNodesWithContentDescription("Unread").assertCountEquals(1)
    }

    // ---- Reports and the report viewer ----

    private val processing = "Complete Blood Count (CBC)" // CP-2026-10-0004, not released
    private val september = "2026-09-20 • 07:45 AM" // CP-2026-09-0003, released, HbA1c high
    private val lipid = "HbA1c (Glycated Haemoglobin), Fasting Blood Glucose, Lipid Profile"

    /**
     * The label can match more than one node, so the first match is clicked.
     */
    private fun chip(name: String) = rule.onAllNodesWithText(name).onFirst().performClick()

    @Test fun reportFilterChipsChangeTheListAndAReportOpensItsDetails() {
        open("Reports")
        waitFor(september)
        assertShown(processing, lipid)

        chip("Completed") // only reports without abnormal results
        assertShown(processing)
        assertGone(september, lipid)
        chip("Recent") // the first two
        assertShown(processing, september)
        assertGone(lipid)
        chip("Shared") // the first one
        assertShown(processing)
        assertGone(september)
        chip("All")
        assertShown(processing, september, lipid)

        // Opening the September report shows its values with at least one marked abnormal.
        rule.onNodeWithText(september).performClick()
        assertShown("HbA1c", "5.7", "Range: 4.0 - 5.6 %", "Fasting Glucose", "97")
        rule.onAllNodesWithText("ABNORMAL").onFirst().assertExists()
    }

    @Test fun releasedReportOpensInTheViewerWhileAPendingOneCannot() {
        open("Reports")
        waitFor(september)

        rule.onNodeWithText(processing).performClick()
        assertShown("Processing: Laboratory staff review pending")
        // A report that is still processing offers no portal button.
        assertGone("Open Full Report Portal 🌐")
        rule.onNodeWithText("Close").performClick()

        rule.onNodeWithText(september).performClick()
        rule.onNodeWithText("Open Full Report Portal 🌐").performClick()
        waitFor("Department: Biochemistry")
        assertShown(
            "Pathologist: Dr. Kavita Rao, MD (Pathology)", "Released: $september",
            "HbA1c", "5.7 %", "Range: 4.0 - 5.6", "Fasting Glucose", "97 mg/dL"
        )
        rule.onAllNodesWithText("ABNORMAL").assertCountEquals(1)
        // The viewer must have finished loading and show exactly one abnormal value.
        assertGone("Loading report…")
    }

    // ---- Support ----

    @Test fun supportTicketIsConfirmedWithTheServersTicketNumber() {
        open("Support")
        rule.onNodeWithText("Open Support Ticket").performClick()
        rule.onNodeWithText("Subject").performTextInput("Copy of my September report")
        rule.onNodeWithText("Description / Query Details").performTextInput("Please email the signed PDF.")
        rule.onNodeWithText("Submit Ticket").performClick()
        waitFor("Ticket Added")
        // The seed holds two tickets, so the server numbers this one 0003.
        assertShown("Your support ticket TKT-${Year.now()}-0003 has been routed to the attending laboratory coordinator.")
    }
}
