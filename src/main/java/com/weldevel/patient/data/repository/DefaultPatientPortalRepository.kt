/*
 * Keeps the patient portal's state (profile, family, reports, specimen tracking and billing) in
 * StateFlows, fills them from the API client and exposes read-only views of them. At construction
 * it reads any stored session from the vault, seeds the profile from it and starts a full refresh
 * on an IO scope. Sign-in, registration, dependent switch and logout cancel that startup job
 * before writing new state. A refresh fetches the profile, then the family, then bookings for the
 * resulting profile, and builds reports, the tracking card and a billing estimate from those
 * bookings. Catalogue, notification, ticket and trend flows call the server afresh each time they
 * are collected.
 */
package com.weldevel.patient.data.repository

import android.content.Context
import com.weldevel.patient.data.DataRepository
import com.weldevel.patient.data.local.SessionVault
import com.weldevel.patient.data.model.BillingSummary
import com.weldevel.patient.data.model.BiomarkerDataPoint
import com.weldevel.patient.data.model.BiomarkerTrend
import com.weldevel.patient.data.model.ChatMessage
import com.weldevel.patient.data.model.DiagnosticReport
import com.weldevel.patient.data.model.DiagnosticTest
import com.weldevel.patient.data.model.FamilyDependent
import com.weldevel.patient.data.model.InAppNotification
import com.weldevel.patient.data.model.PatientProfile
import com.weldevel.patient.data.model.ReportParameter
import com.weldevel.patient.data.model.SpecimenStatus
import com.weldevel.patient.data.model.SpecimenTracking
import com.weldevel.patient.data.model.SupportTicket
import com.weldevel.patient.data.network.WeldeVelApiClient
import com.weldevel.patient.data.network.directUhidLogin
import com.weldevel.patient.data.network.getLiveBilling
import com.weldevel.patient.data.network.getLiveBookings
import com.weldevel.patient.data.network.getLiveReportDetails
import com.weldevel.patient.data.network.getLiveSupportTickets
import com.weldevel.patient.data.network.getLiveTrends
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Context is optional: without it there is no vault, so nothing is stored, isUserLoggedIn is false
 * and the starting values come from the literals below.
 */
class DefaultPatientPortalRepository(
    context: Context? = null,
    private val apiClient: WeldeVelApiClient = WeldeVelApiClient()
) : PatientPortalRepository, DataRepository {

    /**
     * Only the startup refresh is launched on this scope. Every other refresh runs in the caller's
     * coroutine, so those methods return only after the refresh ends.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Null when no Context was given, and every vault call below is skipped through the safe call.
     */
    private val sessionVault = context?.let { SessionVault(it) }

    /**
     * These three are read once, at construction, and are used only to seed the profile and the
     * startup refresh. Later sign-ins do not change them.
     */
    private val initialUhid = sessionVault?.getActiveUhid() ?: "CP-UHID-2026-0007"
    private val initialPhone = sessionVault?.getActivePhone() ?: "9000000000"
    private val initialName = sessionVault?.getActiveName() ?: "Mr. test"

    /**
     * Only uhid, name and phone come from the vault. The other fields stay fixed until a server
     * profile replaces the whole value.
     */
    private val profileState = MutableStateFlow(
        PatientProfile(
            uhid = initialUhid,
            name = initialName,
            age = 32,
            gender = "Male",
            bloodGroup = "B+",
            phone = initialPhone,
            email = "",
            address = "Flat 101, Sample Residency, Demo Enclave",
            emergencyContact = "Meera Joshi (+91 90000 11111)",
            preferredLab = "Central Reference Lab - Connaught Place",
            isVerified = true
        )
    )

    /**
     * All states start empty or zero and stay that way until a refresh or sign-in succeeds.
     */
    private val familyState = MutableStateFlow<List<FamilyDependent>>(emptyList())
    private val reportsState = MutableStateFlow<List<DiagnosticReport>>(emptyList())
    private val trackingState = MutableStateFlow<SpecimenTracking?>(null)
    private val billingState = MutableStateFlow(BillingSummary(0.0, 0.0, 0.0, 0, emptyList()))
    // The refresh of the patient signed in at start; a sign-in, switch or logout cancels it, so that
    // it cannot finish with that patient's data after another patient's.
    private val startupRefresh: Job

    init {
        // The client is given the stored UHID only when the vault holds a token. The refresh below
        // runs either way, for the fallback UHID if nothing is stored.
        if (sessionVault?.getToken() != null) {
            apiClient.setActiveSession(initialUhid)
        }
        // The launch is assigned within init, so the field is set before any sign-in, switch or
        // logout can cancel it.
        startupRefresh = scope.launch {
            refreshAllData(initialUhid)
        }
    }

    // Refreshes the stored details of the signed-in patient only: a refresh while signed out, of a
    // dependent switched to, or ending after logout must not sign anyone in. The check and the save
    // hold the lock that logout's clear takes, so a logout cannot fall between them.
    private fun refreshSession(profile: PatientProfile) {
        // With no vault there is nothing to store.
        val vault = sessionVault ?: return
        synchronized(sessionLock) {
            // After a switch to a dependent, the vault still holds the primary's UHID. The
            // dependent's refreshed profile fails this check, so the primary's stored details are
            // not replaced.
            if (vault.getActiveUhid() == profile.uhid) {
                vault.saveSession("mobile_session_token_${profile.uhid}", profile.uhid, profile.phone, profile.name)
            }
        }
    }

    /**
     * Uses the profile currently shown, so after a dependent switch this refreshes the dependent,
     * not the signed-in patient.
     */
    override suspend fun refresh() {
        refreshAllData(profileState.value.uhid)
    }

    /**
     * The order matters: the profile must be fetched before bookings, because the bookings call
     * reads phone and UHID from profileState. If the profile or family call fails, its state is
     * left as it was.
     */
    private suspend fun refreshAllData(uhid: String) {
        apiClient.getLiveProfile(uhid).onSuccess { profile ->
            profileState.value = profile
            refreshSession(profile)
        }

        apiClient.getLiveFamily(uhid).onSuccess { family ->
            familyState.value = family
        }

        // Read after the profile update, so bookings use the freshly fetched phone when that call
        // succeeded.
        val activeProfile = profileState.value
        // A failed bookings call becomes an empty list, so a failure and a patient with no
        // bookings take the same branch.
        val bookings = apiClient.getLiveBookings(activeProfile.phone, activeProfile.uhid).getOrElse { emptyList() }
        if (bookings.isEmpty()) {
            // Only the fallback UHID gets sample reports and a billing of 450 billed, 0 paid, 450
            // outstanding and 1 invoice. The tracking state is not written in this branch.
            if (uhid == "CP-UHID-2026-0007") {
                reportsState.value = listOf(
                    DiagnosticReport(
                        id = "REP-DEMO-CBC",
                        bookingId = "CP-2026-10-0004",
                        testName = "Complete Blood Count (CBC)",
                        department = "Haematology",
                        releasedAt = "28 Oct 2026 • 09:45 AM",
                        pathologistName = "Dr. Kavita Rao, MD (Pathology)",
                        isAbnormal = false,
                        pdfUrl = "https://labs.example/api/reports/CP-2026-10-0004",
                        parameters = listOf(
                            ReportParameter("Haemoglobin", "14.8", "g/dL", "13.0 - 17.0", true),
                            ReportParameter("Total Leukocyte Count (WBC)", "6,800", "/cumm", "4,000 - 11,000", true)
                        )
                    ),
                    DiagnosticReport(
                        id = "REP-DEMO-LIPID",
                        bookingId = "CP-2026-10-0002",
                        testName = "Lipid Profile",
                        department = "Biochemistry",
                        releasedAt = "20 Oct 2026 • 10:20 AM",
                        pathologistName = "Dr. Kavita Rao, MD (Pathology)",
                        isAbnormal = false,
                        pdfUrl = "https://labs.example/api/reports/CP-2026-10-0002",
                        parameters = listOf(
                            ReportParameter("Total Cholesterol", "182", "mg/dL", "< 200", true)
                        )
                    )
                )
                billingState.value = BillingSummary(450.0, 0.0, 450.0, 1, emptyList())
            } else {
                // Any other UHID without bookings has every derived state cleared.
                reportsState.value = emptyList()
                trackingState.value = null
                billingState.value = BillingSummary(0.0, 0.0, 0.0, 0, emptyList())
            }
            // Returning here also skips the server billing call below.
            return
        }

        // Each booking adds exactly one report, in the server's booking order: either the server's
        // details or a placeholder built from the booking.
        val realServerReports = mutableListOf<DiagnosticReport>()
        for (b in bookings) {
            // Both RELEASED and COMPLETED count as done. A server report for either is shown with
            // the status RELEASED.
            val isDone = b.status == "RELEASED" || b.status == "COMPLETED"
            apiClient.getLiveReportDetails(b.bookingDisplayId).onSuccess { serverReport ->
                val formattedDate = if (b.date.isNotBlank()) "${b.date} • ${b.time}" else "28 Oct 2026 • 09:45 AM"
                realServerReports.add(serverReport.copy(
                    bookingId = b.bookingDisplayId,
                    releasedAt = formattedDate,
                    status = if (isDone) "RELEASED" else b.status
                ))
            }.onFailure {
                // Only the first test name picks the department, matched without regard to case.
                // "Fasting Blood Glucose" matches "Blood" before anything else and so goes to
                // Haematology, while "Urine Routine" goes to Clinical Pathology.
                val testName = b.testNames.firstOrNull() ?: "Complete Blood Count (CBC)"
                val dept = when {
                    testName.contains("Blood", true) || testName.contains("CBC", true) -> "Haematology"
                    testName.contains("Urine", true) -> "Clinical Pathology"
                    else -> "Biochemistry"
                }

                // Without the report's details, the booking's own workflow state stands in for results.
                val mockParams = listOf(
                    ReportParameter("Ingestion Status", b.status, "", "Laboratory Workflow", isNormal = true),
                    ReportParameter("Sample Barcode", if (b.barcode.isBlank()) "CP-SMP-501407" else b.barcode, "", "NABL Tracked", isNormal = true)
                )

                // The id comes from the booking's id, and bookingId from its display id. Both
                // placeholder parameters are marked normal, so isAbnormal always comes out false
                // here.
                realServerReports.add(DiagnosticReport(
                    id = b.id,
                    bookingId = b.bookingDisplayId,
                    testName = b.testNames.joinToString(", ").ifBlank { "Complete Blood Count (CBC)" },
                    department = dept,
                    releasedAt = if (isDone) "${b.date} • ${b.time}" else "Sample Ingested - ${b.status}",
                    pathologistName = if (isDone) "Dr. Kavita Rao, MD (Pathology)" else "Laboratory Verification Pending",
                    isAbnormal = mockParams.any { !it.isNormal },
                    pdfUrl = "https://labs.example/reports/view?id=${b.bookingDisplayId}",
                    parameters = mockParams,
                    status = if (isDone) "RELEASED" else "PROCESSING"
                ))
            }
        }

        // The list is assigned in one step, so collectors never see a half-built list.
        reportsState.value = realServerReports

        // No sorting is done: the first booking that is not cancelled, in server order, drives the
        // tracking card.
        val activeBooking = bookings.firstOrNull { it.status != "CANCELLED" }
        if (activeBooking != null) {
            // Statuses not listed here, and any unknown status, map to BOOKED.
            val trackingStatus = when (activeBooking.status) {
                "SAMPLE_COLLECTED" -> SpecimenStatus.SAMPLE_COLLECTED
                "PROCESSING" -> SpecimenStatus.ANALYZING
                "RELEASED" -> SpecimenStatus.REPORT_READY
                "COMPLETED" -> SpecimenStatus.REPORT_READY
                else -> SpecimenStatus.BOOKED
            }
            // A booking with no test names shows a single fixed name instead.
            val testNames = activeBooking.testNames.ifEmpty { listOf("COMPLETE BLOOD COUNT (CBC / HEMOGRAM)") }
            // The step index follows the status: BOOKED gives 1, SAMPLE_COLLECTED 2, ANALYZING 3
            // and REPORT_READY 4.
            trackingState.value = SpecimenTracking(
                bookingId = activeBooking.bookingDisplayId,
                testNames = testNames,
                scheduledDate = if (activeBooking.date.isNotBlank()) activeBooking.date else "Today",
                timeSlot = if (activeBooking.time.isNotBlank()) activeBooking.time else "12:51 PM",
                status = trackingStatus,
                currentStepIndex = when (trackingStatus) {
                    SpecimenStatus.SAMPLE_COLLECTED -> 2
                    SpecimenStatus.ANALYZING -> 3
                    SpecimenStatus.REPORT_READY -> 4
                    else -> 1
                },
                estimatedReportTime = if (trackingStatus == SpecimenStatus.REPORT_READY) "Report Generated & Released" else "Report Pending",
                barcode = if (activeBooking.barcode.isNotBlank()) activeBooking.barcode else "CP-SMP-501407",
                phlebotomistPhone = "+91 90000 22222"
            )
        } else {
            // When every booking is cancelled, no tracking card is shown.
            trackingState.value = null
        }

        // The estimate sums every booking, cancelled ones included. For bookings of 350 and 650 it
        // gives 1000 billed, 0 paid, 1000 outstanding and 2 invoices. If the server billing call
        // below fails, this estimate stays.
        var calculatedCost = 0.0
        for (b in bookings) {
            calculatedCost += b.totalAmount
        }
        billingState.value = BillingSummary(
            totalBilled = calculatedCost,
            totalPaid = 0.0,
            outstandingBalance = calculatedCost,
            totalInvoices = bookings.size,
            invoices = emptyList()
        )
        // The server's own billing, with its invoices, replaces the estimate from bookings.
        apiClient.getLiveBilling(uhid).onSuccess { billingState.value = it }
    }

    // The home screen lists the signed-in patient's report names.
    override fun getData(): Flow<List<String>> = reportsState.map { list -> list.map { it.testName } }

    /**
     * Without a vault this is always false.
     */
    override fun isUserLoggedIn(): Boolean = sessionVault?.isLoggedIn() ?: false

    /**
     * These are read-only views of the states above. Being StateFlows, they give each new
     * collector the latest value at once.
     */
    override val profile: Flow<PatientProfile> = profileState.asStateFlow()
    override val familyDependents: Flow<List<FamilyDependent>> = familyState.asStateFlow()
    override val activeTracking: Flow<SpecimenTracking?> = trackingState.asStateFlow()
    override val reports: Flow<List<DiagnosticReport>> = reportsState.asStateFlow()
    override val billingSummary: Flow<BillingSummary> = billingState.asStateFlow()

    /**
     * Passed straight to the client, with no state change.
     */
    override suspend fun requestOtp(phone: String): Result<String> = apiClient.requestOtp(phone)

    /**
     * The startup refresh is cancelled before the profile is written, so it cannot overwrite this
     * patient's data. The session must be saved before refreshAllData, because refreshSession
     * stores details only when the vault's UHID matches. The client's result is returned
     * unchanged.
     */
    override suspend fun loginWithOtp(phone: String, otp: String): Result<PatientProfile> {
        return apiClient.verifyOtp(phone, otp).onSuccess { profile ->
            startupRefresh.cancel()
            profileState.value = profile
            sessionVault?.saveSession("mobile_session_token_${profile.uhid}", profile.uhid, profile.phone, profile.name)
            refreshAllData(profile.uhid)
        }
    }

    /**
     * Follows the same order as the OTP sign-in: cancel, set profile, save session, then refresh.
     */
    override suspend fun loginWithUhid(uhid: String): Result<PatientProfile> {
        return apiClient.directUhidLogin(uhid).onSuccess { profile ->
            startupRefresh.cancel()
            profileState.value = profile
            sessionVault?.saveSession("mobile_session_token_${profile.uhid}", profile.uhid, profile.phone, profile.name)
            refreshAllData(profile.uhid)
        }
    }

    /**
     * A successful registration signs the new patient in, in the same order as the other sign-ins.
     */
    override suspend fun registerPatient(
        name: String,
        phone: String,
        age: Int,
        gender: String,
        email: String,
        address: String,
        password: String
    ): Result<PatientProfile> {
        return apiClient.registerPatient(name, phone, age, gender, email, address, password).onSuccess { profile ->
            startupRefresh.cancel()
            profileState.value = profile
            sessionVault?.saveSession("mobile_session_token_${profile.uhid}", profile.uhid, profile.phone, profile.name)
            refreshAllData(profile.uhid)
        }
    }

    /**
     * A switch is allowed to the vault's primary UHID (or the fallback UHID when there is no
     * vault) or to any UHID in the family list from the last refresh, compared without regard to
     * case. After switching to a dependent, the family list is refetched for that dependent, and
     * the primary check still allows switching back.
     */
    override suspend fun switchDependent(uhid: String): Result<PatientProfile> {
        val currentPrimaryUhid = sessionVault?.getActiveUhid() ?: "CP-UHID-2026-0007"
        val isAuthorized = if (uhid.equals(currentPrimaryUhid, ignoreCase = true)) {
            true
        } else {
            familyState.value.any { it.uhid.equals(uhid, ignoreCase = true) }
        }

        if (!isAuthorized) {
            // The check fails before any network call is made.
            return Result.failure(Exception("Unauthorized profile switch: Access restricted to authorized family members."))
        }

        // Changes only the shown profile and its data, never the vault. A failed profile fetch
        // leaves everything as it was and returns that failure.
        return apiClient.getLiveProfile(uhid).onSuccess { profile ->
            startupRefresh.cancel()
            profileState.value = profile
            refreshAllData(profile.uhid)
        }
    }

    /**
     * Logout cancels the startup refresh first and clears the vault under the shared lock. Because
     * refreshSession checks the vault under the same lock, a refresh ending after the clear finds
     * no matching UHID and stores nothing. The client session and all states are reset afterwards.
     */
    override suspend fun logout() {
        startupRefresh.cancel()
        synchronized(sessionLock) { sessionVault?.clearSession() }
        apiClient.setActiveSession(null)
        // The guest profile's UHID is what refresh and the per-collection flows use until the next
        // sign-in.
        profileState.value = PatientProfile(uhid = "UNAUTHENTICATED", name = "Guest", isVerified = false)
        familyState.value = emptyList()
        reportsState.value = emptyList()
        trackingState.value = null
        billingState.value = BillingSummary(0.0, 0.0, 0.0, 0, emptyList())
    }

    /**
     * The catalogue used when the server's catalogue fails or is empty. It serves both
     * availableTests and bookTest, so the ids shown and the ids resolved match.
     */
    private val fallbackTests = listOf(
        DiagnosticTest("cbc", "Complete Blood Count (CBC / Hemogram)", "CBC", "Haematology", "EDTA Whole Blood (Lavender)", "2 Hours", 350.0, false, "Comprehensive automated 18-parameter evaluation: RBC, WBC, Platelets, DLC, ESR, and automated indices."),
        DiagnosticTest("lft", "Liver Function Test (LFT / Hepatic Panel)", "LFT", "Biochemistry", "Serum (Red / Gold)", "4 Hours", 650.0, true, "Bilirubin (Total, Direct, Indirect), SGOT/AST, SGPT/ALT, Alkaline Phosphatase, Total Protein, Albumin, A/G Ratio."),
        DiagnosticTest("kft", "Kidney Function Test (KFT / RFT with eGFR)", "KFT", "Biochemistry", "Serum (Red / Gold)", "4 Hours", 750.0, false, "Serum Creatinine, Blood Urea Nitrogen (BUN), Uric Acid, Sodium, Potassium, Chloride, and eGFR."),
        DiagnosticTest("lipid", "Lipid Profile (Cardiac Risk Screen)", "LIPID", "Biochemistry", "Serum (Red / Gold)", "4 Hours", 600.0, true, "Total Cholesterol, HDL, LDL, VLDL, Triglycerides, Non-HDL Cholesterol, and Atherogenic Risk Index."),
        DiagnosticTest("hba1c", "HbA1c (Glycated Hemoglobin HPLC)", "HBA1C", "Biochemistry", "EDTA Whole Blood (Lavender)", "3 Hours", 450.0, false, "Gold-standard automated HPLC test measuring 3-month average plasma glucose for diabetes mellitus monitoring."),
        DiagnosticTest("thyroid", "Thyroid Profile (Total T3, Total T4, TSH)", "THYROID", "Endocrinology", "Serum (Red / Gold)", "4 Hours", 500.0, false, "Ultrasensitive chemiluminescence immunoassay screening for thyroid hormone activity and metabolism."),
        DiagnosticTest("sugar", "Fasting Blood Glucose (FBS)", "SUGAR", "Biochemistry", "Fluoride Plasma (Grey)", "2 Hours", 100.0, true, "Enzymatic hexokinase assay for fasting (8-10h) plasma glucose monitoring."),
        DiagnosticTest("urine", "Urine Routine & Microscopic Examination", "URINE", "Clinical Pathology", "Clean Catch Midstream Urine", "2 Hours", 200.0, false, "Physical, chemical strip, and automated sediment microscopy screening for UTI, proteinuria, and renal casts."),
        DiagnosticTest("vitamins", "Vitamin D (25-OH) & Vitamin B12 Duo", "VITAMINS", "Endocrinology", "Serum (Red / Gold)", "6 Hours", 1200.0, false, "Chemiluminescent assay assessing bone density metabolism, neuro-regeneration, and energy synthesis."),
        DiagnosticTest("electrolytes", "Serum Electrolytes Panel (Na+, K+, Cl-)", "ELECTROLYTES", "Biochemistry", "Serum (Red / Gold)", "3 Hours", 450.0, false, "Direct Ion-Selective Electrode (ISE) evaluation of cellular acid-base equilibrium and fluid hydration."),
        DiagnosticTest("cardiac", "Cardiac Enzymes (Troponin-I & CK-MB)", "CARDIAC", "Biochemistry", "Serum (Heparin / Green)", "2 Hours (Stat)", 1100.0, false, "High-sensitivity cardiac marker test for acute coronary syndrome and myocardial injury evaluation."),
        DiagnosticTest("iron", "Iron Studies / Ferritin Profile", "IRON", "Biochemistry", "Serum (Red / Gold)", "6 Hours", 850.0, true, "Evaluates total circulating iron reserves, transferrin binding capacity, and ferritin for anemia diagnosis.")
    )

    /**
     * The getter builds a new cold flow on each access, and each collection calls the server. It
     * emits once: the server list if it is not empty, otherwise the fallback list, and on failure
     * the fallback list as well.
     */
    override val availableTests: Flow<List<DiagnosticTest>> get() = flow {
        apiClient.getLiveTests().onSuccess { fromServer ->
            if (fromServer.isNotEmpty()) {
                emit(fromServer)
                return@flow
            }
        }
        emit(fallbackTests)
    }

    override val notifications: Flow<List<InAppNotification>> get() = flow {
        // The UHID is read when collection starts. The flow emits once and does not follow later
        // profile changes.
        val currentUhid = profileState.value.uhid
        // A failure emits an empty list, so collectors cannot tell a failure from having no
        // notifications.
        apiClient.getLiveNotifications(currentUhid).onSuccess { fromServer ->
            emit(fromServer)
        }.onFailure {
            emit(emptyList())
        }
    }

    /**
     * Works like notifications: a single emission for the profile shown when collection starts,
     * and an empty list on failure.
     */
    override val supportTickets: Flow<List<SupportTicket>> get() = flow {
        val currentUhid = profileState.value.uhid
        apiClient.getLiveSupportTickets(currentUhid).onSuccess { fromServer ->
            emit(fromServer)
        }.onFailure {
            emit(emptyList())
        }
    }

    /**
     * Filed under the profile currently shown, which after a switch is the dependent.
     */
    override suspend fun createSupportTicket(subject: String, category: String, message: String): Result<String> {
        val currentUhid = profileState.value.uhid
        return apiClient.createSupportTicket(currentUhid, subject, category, message)
    }

    /**
     * Follows the same pattern as availableTests: server trends if any, otherwise the two fixed
     * series below.
     */
    override val biomarkerTrends: Flow<List<BiomarkerTrend>> get() = flow {
        val currentUhid = profileState.value.uhid
        apiClient.getLiveTrends(currentUhid).onSuccess { fromServer ->
            if (fromServer.isNotEmpty()) {
                emit(fromServer)
                return@flow
            }
        }
        // Each fixed series has four points, and its latest value equals its last history point.
        val hba1c = BiomarkerTrend(
            analyte = "Glycosylated Hemoglobin (HbA1c)",
            unit = "%",
            referenceRange = "4.0 - 5.6 %",
            latestValue = 5.4f,
            statusText = "Optimal glycemic control across 9 months",
            isNormal = true,
            history = listOf(
                BiomarkerDataPoint("May 2025", 6.2f, false),
                BiomarkerDataPoint("Sep 2025", 5.9f, false),
                BiomarkerDataPoint("Jan 2026", 5.6f, true),
                BiomarkerDataPoint("Apr 2026", 5.4f, true)
            )
        )
        val fbs = BiomarkerTrend(
            analyte = "Fasting Blood Glucose",
            unit = "mg/dL",
            referenceRange = "70 - 99 mg/dL",
            latestValue = 92f,
            statusText = "Euglycemic physiological levels",
            isNormal = true,
            history = listOf(
                BiomarkerDataPoint("May 2025", 108f, false),
                BiomarkerDataPoint("Sep 2025", 102f, false),
                BiomarkerDataPoint("Jan 2026", 96f, true),
                BiomarkerDataPoint("Apr 2026", 92f, true)
            )
        )
        emit(listOf(hba1c, fbs))
    }

    /**
     * Ids are resolved against a fresh catalogue fetch. Ids that are not found are dropped, and if
     * none match a generic name is booked. With the fallback catalogue, ["cbc", "xyz"] books only
     * the CBC name. Reports are not refreshed after booking.
     */
    override suspend fun bookTest(testIds: List<String>, slot: String, isHomeCollection: Boolean): Result<String> {
        val profile = profileState.value
        // The catalogue that availableTests shows: the server's, or the fallback when it has none.
        val allTests = apiClient.getLiveTests().getOrElse { fallbackTests }.ifEmpty { fallbackTests }
        val selected = allTests.filter { testIds.contains(it.id) }
        val bookedNames = selected.map { it.name }.ifEmpty { listOf("Diagnostic Health Checkup") }

        return apiClient.bookLiveTest(
            uhid = profile.uhid,
            patientName = profile.name,
            phone = profile.phone,
            testNames = bookedNames,
            isHomeCollection = isHomeCollection,
            slot = slot
        )
    }

    /**
     * This never fails: any client error becomes a local reply whose id and timestamp come from
     * the current milliseconds.
     */
    override suspend fun askAiAssistant(query: String): ChatMessage {
        val patientName = profileState.value.name
        return apiClient.askLiveAi(query, patientName).getOrElse {
            ChatMessage(
                id = "MSG-${System.currentTimeMillis()}",
                text = "WeldeVel AI Assistant: For test preparation or clinical results interpretation, please adhere to standard fasting guidelines and consult your attending physician.",
                isFromUser = false,
                timestamp = System.currentTimeMillis().toString()
            )
        }
    }

    /**
     * The server receives the arguments as given, but the local profile keeps its current value
     * for any blank argument.
     */
    override suspend fun updateProfile(email: String, address: String, emergencyContact: String): Result<String> {
        val current = profileState.value
        return apiClient.updateLiveProfile(current.uhid, email, address, emergencyContact).onSuccess {
            profileState.value = current.copy(
                email = email.ifBlank { current.email },
                address = address.ifBlank { current.address },
                emergencyContact = emergencyContact.ifBlank { current.emergencyContact }
            )
            // Only uhid, phone and name are stored, and this update changes none of them, so the
            // profile read before the call gives the same result.
            refreshSession(current)
        }
    }

    /**
     * After a successful add, the family list is refetched. If that refetch fails, the old list
     * stays, but the add still returns success.
     */
    override suspend fun addDependent(name: String, uhid: String, relationship: String): Result<String> {
        val current = profileState.value
        return apiClient.addFamilyDependent(current.uhid, name, uhid, relationship).onSuccess {
            apiClient.getLiveFamily(current.uhid).onSuccess { updatedList ->
                familyState.value = updatedList
            }
        }
    }

    /**
     * The lock guards only code that synchronizes on it: the check-and-save in refreshSession and
     * the clear in logout. The saves in the sign-in methods do not take it.
     */
    private companion object {
        // Every repository's vault writes the same preferences file, so they share one lock.
        val sessionLock = Any()
    }
}
