/*
 * Defines what the patient portal's data layer offers its callers. Observable state comes as Flow
 * properties: some emit a single nullable item and some emit lists. Most one-shot actions, such as
 * login, registration, booking and ticket creation, are suspend functions that report success or
 * failure through Result. isUserLoggedIn is the only synchronous call.
 */
package com.weldevel.patient.data.repository

import com.weldevel.patient.data.model.BillingSummary
import com.weldevel.patient.data.model.BiomarkerTrend
import com.weldevel.patient.data.model.ChatMessage
import com.weldevel.patient.data.model.DiagnosticReport
import com.weldevel.patient.data.model.DiagnosticTest
import com.weldevel.patient.data.model.FamilyDependent
import com.weldevel.patient.data.model.InAppNotification
import com.weldevel.patient.data.model.PatientProfile
import com.weldevel.patient.data.model.SpecimenTracking
import com.weldevel.patient.data.model.SupportTicket
import kotlinx.coroutines.flow.Flow

interface PatientPortalRepository {
    // Flows for Reactivity
    val profile: Flow<PatientProfile?>
    val reports: Flow<List<DiagnosticReport>>
    /**
     * The element type is nullable, so collectors must handle a null emission.
     */
    val activeTracking: Flow<SpecimenTracking?>
    val billingSummary: Flow<BillingSummary?>
    val notifications: Flow<List<InAppNotification>>
    val biomarkerTrends: Flow<List<BiomarkerTrend>>
    val familyDependents: Flow<List<FamilyDependent>>
    val supportTickets: Flow<List<SupportTicket>>
    val availableTests: Flow<List<DiagnosticTest>>

    // Authentication & Onboarding
    fun isUserLoggedIn(): Boolean
    suspend fun requestOtp(phone: String): Result<String>
    suspend fun loginWithOtp(phone: String, otp: String): Result<PatientProfile>
    suspend fun loginWithUhid(uhid: String): Result<PatientProfile>
    /**
     * Email, address and password have defaults, so callers can register with only name, phone,
     * age and gender.
     */
    suspend fun registerPatient(
        name: String,
        phone: String,
        age: Int,
        gender: String,
        email: String = "",
        address: String = "",
        password: String = ""
    ): Result<PatientProfile>
    suspend fun logout()

    // Functional Operations
    suspend fun bookTest(testIds: List<String>, slot: String, isHomeCollection: Boolean): Result<String>
    suspend fun updateProfile(email: String, address: String, emergencyContact: String): Result<String>
    suspend fun addDependent(name: String, uhid: String, relationship: String): Result<String>
    suspend fun switchDependent(uhid: String): Result<PatientProfile>
    suspend fun createSupportTicket(subject: String, category: String, message: String): Result<String>
    /**
     * Unlike the other actions, this returns ChatMessage directly, so failures cannot be reported
     * through a Result.
     */
    suspend fun askAiAssistant(query: String): ChatMessage
    suspend fun refresh()

    companion object {
        // A compile-time constant on the companion, reachable as
        // PatientPortalRepository.SERVER_URL without an instance.
        const val SERVER_URL = "https://patient-portal.example"
    }
}
