/*
 * Logs a patient in by UHID alone on the IO dispatcher. The trimmed ID goes to getLiveProfile, and
 * only a successful lookup calls setActiveSession, using the uhid from the returned profile rather
 * than the typed one.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.PatientProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WeldeVelApiClient.directUhidLogin(uhid: String): Result<PatientProfile> = withContext(Dispatchers.IO) {
    val cleanUhid = uhid.trim()
    // Look up the patient profile and open a session for it when found
    val profileResult = getLiveProfile(cleanUhid)
    if (profileResult.isSuccess) {
        val profile = profileResult.getOrThrow()
        setActiveSession(profile.uhid)
        Result.success(profile)
    } else {
        // Only a 404 means the ID is unknown; a network or server error is passed on as it is.
        val error = profileResult.exceptionOrNull()!!
        // The check matches on the message prefix: "HTTP 404" is replaced with a readable message,
        // while something like "HTTP 500" passes through unchanged.
        Result.failure(if (error.message.orEmpty().startsWith("HTTP 404")) Exception("Patient ID not found in laboratory database.") else error)
    }
}
