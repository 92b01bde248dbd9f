/*
 * Runs DefaultPatientPortalRepository with a real WeldeVelApiClient against the LabServer rule and
 * its seeded demo patient, and in the last test against a FakeServer of canned replies. Each test
 * builds a repository, waits for its first load, then reads its flows with first() after calls
 * such as bookTest, updateProfile, switchDependent or logout. Changes made on the server are only
 * seen after refresh(), while the repository's own writes show up in its flows at once. The
 * signed-in session outlives any one repository, so a new repository resumes it until logout,
 * after which a new one falls back to the demo patient.
 */
package com.weldevel.patient.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.weldevel.patient.FakeServer
import com.weldevel.patient.LabServer
import com.weldevel.patient.R
import com.weldevel.patient.data.model.SpecimenStatus
import com.weldevel.patient.data.network.WeldeVelApiClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repository with its real HTTP client against the stand-in lab server's seeded demo data. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * The tests rely on this server's seeded demo patient, bookings, invoices and catalogue.
     */
    @get:Rule val server = LabServer

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every client in this file points at this resource URL, so the repository and the extra
     * clients share one server.
     */
    private val url = context.getString(R.string.server_url)
    private val demoUhid = "CP-UHID-2026-0007"
    private val demoPhone = "8787878787"

    /**
     * Each call builds a new client and repository, which lets a test check what carries over
     * between instances.
     */
    private fun newRepository() = DefaultPatientPortalRepository(context, WeldeVelApiClient(url))

    /** A repository whose initial refresh of the signed-out demo patient has finished (billing loads last). */
    private suspend fun demoRepository() = newRepository().also { repo ->
        withTimeout(10_000) { repo.billingSummary.first { it.invoices.isNotEmpty() } }
    }

    /**
     * Takes the id from a message shaped like "Booking <id> confirmed for ..."; any other shape
     * makes !! throw, which fails the test.
     */
    private fun bookingId(confirmation: String) = Regex("Booking (\\S+) confirmed").find(confirmation)!!.groupValues[1]

    /** Registers a patient who belongs to no family, through a client of its own; returns the new UHID. */
    private suspend fun registerStranger(phone: String) =
        WeldeVelApiClient(url).registerPatient("Meera Nair", phone, 41, "Female", "", "", "secret1").getOrThrow().uhid

    @Test fun bookTestBooksFromTheServerCatalogue() = runBlocking {
        val repo = demoRepository()
        val catalogue = repo.availableTests.first()
        // The catalogue order is asserted exactly, and the names in the confirmation below follow
        // it.
        assertEquals(listOf("cbc", "hba1c", "fbs", "lipid", "thyroid", "lft", "kft"), catalogue.map { it.id })

        val chosen = catalogue.filter { it.id in listOf("fbs", "kft") }
        val confirmation = repo.bookTest(chosen.map { it.id }, "09:30 AM", isHomeCollection = true).getOrThrow()
        val names = chosen.map { it.name }
        assertTrue(confirmation, confirmation.endsWith("confirmed for ${names.joinToString(", ")}."))

        // Without this refresh the billing flow would still hold only the invoices from the first
        // load.
        repo.refresh()
        val invoice = repo.billingSummary.first().invoices.single { it.bookingId == bookingId(confirmation) }
        assertEquals(names, invoice.tests)
        // The invoice total must equal the sum of the chosen catalogue prices, within 0.001.
        assertEquals(chosen.sumOf { it.price }, invoice.totalAmount, 0.001)
    }

    @Test fun askAiAssistantAnswersFromTheCatalogue() = runBlocking {
        val repo = demoRepository()
        val lipid = repo.askAiAssistant("Do I need to fast before a lipid profile?").text
        assertTrue(lipid, lipid.startsWith("Hello Arjun Mehta."))
        assertTrue(lipid, "Lipid Profile: fasting of 8-12 hours is needed" in lipid)
        val kidney = repo.askAiAssistant("Should I fast for a kidney function test?").text
        assertTrue(kidney, "Kidney Function Test (KFT): no fasting is needed; specimen: Serum; report within 12 hours" in kidney)
        // The kidney answer must quote only the matched test, so nothing about lipids may leak in.
        assertFalse(kidney, "Lipid" in kidney)
    }

    @Test fun activeTrackingFollowsTheLatestBooking() = runBlocking {
        val tracking = demoRepository().activeTracking.first()!!
        assertEquals("CP-2026-10-0004", tracking.bookingId)
        assertEquals(listOf("Complete Blood Count (CBC)"), tracking.testNames)
        assertEquals("2026-10-25" to "12:50 PM", tracking.scheduledDate to tracking.timeSlot)
        assertEquals(SpecimenStatus.ANALYZING, tracking.status)
        // In the seeded data the ANALYZING status sits at step index 3 of the tracking steps.
        assertEquals(3, tracking.currentStepIndex)
    }

    @Test fun updateProfileIsStoredOnTheServer() = runBlocking {
        val repo = demoRepository()
        repo.updateProfile("arjun@clinic.example", "12 Park Street, Kolkata 700016", "Neha Mehta (9811100000)").getOrThrow()

        // A brand-new repository reads the profile back, so the check proves the server stored it
        // and not just local state.
        val stored = withTimeout(10_000) { newRepository().profile.first { it.email.isNotBlank() } }
        assertEquals("arjun@clinic.example", stored.email)
        assertEquals("12 Park Street, Kolkata 700016", stored.address)
        assertEquals("Neha Mehta (9811100000)", stored.emergencyContact)
    }

    @Test fun addDependentShowsInTheFamily() = runBlocking {
        val repo = demoRepository()
        val message = repo.addDependent("Riya Mehta", "", "Daughter").getOrThrow()
        // The new UHID is cut from the text after "with UHID " with its final period dropped.
        val uhid = message.substringAfter("with UHID ").removeSuffix(".")

        // There is no refresh here, so addDependent must update familyDependents itself.
        val riya = repo.familyDependents.first().single { it.uhid == uhid }
        assertEquals("Riya Mehta" to "Daughter", riya.name to riya.relationship)
    }

    @Test fun refreshPicksUpChangesMadeElsewhere() = runBlocking {
        val repo = demoRepository()
        val other = WeldeVelApiClient(url)
        other.updateLiveProfile(demoUhid, "arjun@clinic.example", "", "").getOrThrow()
        val confirmation = other.bookLiveTest(demoUhid, "Arjun Mehta", demoPhone, listOf("Lipid Profile"), false, "10:00 AM")
        val booked = bookingId(confirmation.getOrThrow())
        // Before refresh the repository must not yet list the booking made through the other
        // client.
        assertTrue(repo.reports.first().none { it.bookingId == booked })

        repo.refresh()
        assertEquals("arjun@clinic.example", repo.profile.first().email)
        assertEquals("Lipid Profile", repo.reports.first().single { it.bookingId == booked }.testName)
    }

    @Test fun otpSessionOutlivesTheRepositoryUntilLogout() = runBlocking {
        val phone = "9876543210"
        val uhid = registerStranger(phone)
        val repo = newRepository()
        repo.requestOtp(phone).getOrThrow()
        // The code is read from the server rule, and the returned UHID must match the one
        // registration created.
        assertEquals(uhid, repo.loginWithOtp(phone, LabServer.otpFor(phone)).getOrThrow().uhid)

        val resumed = newRepository()
        // A second repository finds the saved session without logging in again.
        assertTrue(resumed.isUserLoggedIn())
        assertEquals("Meera Nair", withTimeout(10_000) { resumed.profile.first { it.uhid == uhid } }.name)

        repo.logout()
        val signedOut = newRepository()
        assertFalse(signedOut.isUserLoggedIn())
        assertEquals(demoUhid, signedOut.profile.first().uhid)
    }

    @Test fun refusalsAndFamilySwitch() = runBlocking {
        val stranger = registerStranger("9876543210")
        val repo = demoRepository()

        repo.requestOtp(demoPhone).getOrThrow()
        // Chooses whichever of two codes differs from the one issued, so the login is always
        // refused.
        val wrongOtp = if (LabServer.otpFor(demoPhone) == "000000") "111111" else "000000"
        assertEquals("Invalid or expired OTP.", repo.loginWithOtp(demoPhone, wrongOtp).exceptionOrNull()?.message)
        assertTrue(repo.loginWithUhid("CP-UHID-2026-0999").isFailure)
        assertFalse(repo.isUserLoggedIn())

        // The stranger belongs to no family, so the switch is refused and the profile stays
        // unchanged.
        assertTrue(repo.switchDependent(stranger).isFailure)
        assertEquals("Arjun Mehta", repo.profile.first().name)

        assertEquals("Neha Mehta", repo.switchDependent("CP-UHID-2026-0008").getOrThrow().name)
        assertEquals("CP-UHID-2026-0008", repo.profile.first().uhid)
        // After a switch, tracking and reports follow the chosen family member, not the primary
        // patient.
        assertEquals("CP-2026-10-0005", repo.activeTracking.first()?.bookingId)
        assertEquals(listOf("CP-2026-10-0005"), repo.reports.first().map { it.bookingId })
    }

    @Test fun logoutClearsThePatientsData() = runBlocking {
        val repo = demoRepository()
        repo.logout()
        // After logout every list flow must be empty; joining them checks all three at once.
        assertEquals(emptyList<Any>(), repo.reports.first() + repo.familyDependents.first() + repo.billingSummary.first().invoices)
        assertNull(repo.activeTracking.first())
    }

    @Test fun aFailedReportOrAnEmptyCatalogueInventsNothing() = runBlocking {
        val released = """{"id": "BK-1", "bookingDisplayId": "CP-2026-11-0001", "status": "RELEASED", "barcode": "CP-SMP-1", "testNames": ["Lipid Profile"]}"""
        // The fake maps "METHOD path" to a fixed JSON body: one released booking, an empty
        // catalogue and a booking reply.
        FakeServer(mapOf(
            "GET /api/bookings" to """{"success": true, "bookings": [$released]}""",
            "GET /api/tests" to """{"success": true, "tests": []}""",
            "POST /api/bookings" to """{"success": true, "bookingDisplayId": "CP-2026-11-0002"}"""
        )).use { fake ->
            val repo = DefaultPatientPortalRepository(context, WeldeVelApiClient(fake.url))
            // Waits until the report list is filled; single() requires exactly one report.
            val report = withTimeout(10_000) { repo.reports.first { it.isNotEmpty() } }.single()
            // The booking's own status and barcode stand in for the results that could not be loaded.
            assertEquals(listOf("RELEASED", "CP-SMP-1"), report.parameters.map { it.result })
            // These fallback values never mark a report as abnormal.
            assertFalse(report.isAbnormal)

            val confirmation = repo.bookTest(listOf("lipid"), "09:30 AM", isHomeCollection = false).getOrThrow()
            // The confirmation carries the display id from the fake's POST reply even though the
            // catalogue is empty.
            assertEquals("Booking CP-2026-11-0002 confirmed for Lipid Profile (Cardiac Risk Screen).", confirmation)
        }
    }
}
