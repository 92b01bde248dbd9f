/*
 * Checks WeldeVelApiClient against the lab server and against FakeServer replies. Unknown patients
 * must get empty lists, non-JSON bodies must give failures, and fields absent from a reply must
 * come back empty rather than filled in.
 */
package com.weldevel.patient.data.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.weldevel.patient.FakeServer
import com.weldevel.patient.LabServer
import com.weldevel.patient.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The client's reading of the server's replies: whose data it returns, and what it does when a reply fails. */
@RunWith(RobolectricTestRunner::class)
class WeldeVelApiClientTest {
    /**
     * Only the lab server rule is needed; FakeServer instances are created inside the tests that
     * use them.
     */
    @get:Rule val server = LabServer

    private val url = ApplicationProvider.getApplicationContext<Context>().getString(R.string.server_url)
    private val demoUhid = "CP-UHID-2026-0007"

    @Test fun bookingsOfAPatientWithoutAMatchIncludeNoOneElses() = runBlocking {
        val client = WeldeVelApiClient(url)
        // First an unknown phone with a blank UHID, then a blank phone with a UHID one character
        // short of the demo's; both must give empty lists, so neither a blank field nor a prefix
        // matches another patient.
        assertEquals(emptyList<Any>(), client.getLiveBookings("9999999999", "").getOrThrow())
        assertEquals(emptyList<Any>(), client.getLiveBookings("", "CP-UHID-2026-000").getOrThrow())
    }

    @Test fun malformedRepliesFailRatherThanShowSamples() = runBlocking {
        val paths = listOf("/api/patient/support", "/api/patient/billing", "/api/patient/notifications")
        // Each path answers 200 with an HTML body, so any failure must come from reading the body
        // rather than from the status.
        FakeServer(paths.associate { "GET $it" to "<html>Service Unavailable</html>" }).use { fake ->
            val client = WeldeVelApiClient(fake.url)
            assertTrue(client.getLiveSupportTickets(demoUhid).isFailure)
            assertTrue(client.getLiveBilling(demoUhid).isFailure)
            assertTrue(client.getLiveNotifications(demoUhid).isFailure)
        }
    }

    @Test fun fieldsMissingFromAReplyAreNotInvented() = runBlocking {
        FakeServer(mapOf(
            "GET /api/patient/billing" to """{"success": true, "invoices": [{"totalAmount": 600, "paidAmount": 100, "balanceDue": 500}]}""",
            "GET /api/patient/profile" to """{"success": true, "profile": {"uhid": "$demoUhid", "name": "Arjun Mehta"}}"""
        )).use { fake ->
            val client = WeldeVelApiClient(fake.url)
            val billing = client.getLiveBilling(demoUhid).getOrThrow()
            // With a single invoice, the totals equal its amounts: 600 billed, 100 paid, 500 due.
            assertEquals(listOf(600.0, 100.0, 500.0), listOf(billing.totalBilled, billing.totalPaid, billing.outstandingBalance))
            // The profile reply has no bloodGroup, so it must come back as an empty string.
            assertEquals("", client.getLiveProfile(demoUhid).getOrThrow().bloodGroup)
        }
    }
}
