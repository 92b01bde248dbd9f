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
        Result.failure(Exception("Patient ID not found in laboratory database."))
    }
}
