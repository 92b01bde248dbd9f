/*
 * Retrieves one patient's profile and builds a PatientProfile from it. Unlike the other live
 * fetches, a 2xx reply must also carry a true "success" flag. Blank or absent fields are then
 * filled from the requested uhid or from fixed defaults, so the name is never blank. A thrown
 * exception, a missing body or a bad status all become Result.failure.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.PatientProfile
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

internal fun WeldeVelApiClient.fetchLiveProfile(uhid: String): Result<PatientProfile> {
    return try {
        val encodedUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/patient/profile?uhid=$encodedUhid")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // The status reason phrase is appended to the code in the failure message.
                return Result.failure(Exception("HTTP ${response.code}: ${response.message}"))
            }

            val respStr = response.body?.string() ?: return Result.failure(Exception("Empty response body"))
            val json = JSONObject(respStr)

            // A 2xx reply whose "success" is absent or false still fails, and it carries the
            // server's "error" text when that is present.
            if (!json.optBoolean("success", false)) {
                val errorMsg = json.optString("error", "Server error")
                return Result.failure(Exception(errorMsg))
            }

            // getJSONObject throws when "profile" is missing, and the catch reports that as a
            // failure.
            val prof = json.getJSONObject("profile")

            val ecName = prof.optString("emergencyContactName", "")
            val ecPhone = prof.optString("emergencyContactPhone", "")
            // The name "Sam" with phone "555" gives "Sam (555)", a blank phone gives only the
            // trimmed name, and a blank name with phone "555" trims down to "(555)".
            val ecFull = if (ecPhone.isBlank()) ecName.trim() else "$ecName ($ecPhone)".trim()

            // takeIf turns a blank string into null so that the elvis fallback applies, which
            // means uhid "U42" yields "Patient (U42)" using the raw, unencoded argument.
            val name = prof.optString("name", "").takeIf { it.isNotBlank() } ?: "Patient ($uhid)"
            // A blank or missing phone falls back to the uhid itself.
            val phone = prof.optString("phone", "").takeIf { it.isNotBlank() } ?: uhid

            // The server's uhid is preferred over the argument, preferredLab is read from
            // "preferredBranch", and isVerified comes from "isPhoneVerified" with a default of
            // true.
            val profile = PatientProfile(
                uhid = prof.optString("uhid", uhid),
                name = name,
                age = prof.optInt("age", 32),
                gender = prof.optString("gender", "Male"),
                bloodGroup = prof.optString("bloodGroup", ""),
                phone = phone,
                email = prof.optString("email", ""),
                address = prof.optString("address", "Delhi NCR, India"),
                emergencyContact = ecFull,
                preferredLab = prof.optString("preferredBranch", "Central Reference Lab - Connaught Place"),
                isVerified = prof.optBoolean("isPhoneVerified", true)
            )
            Result.success(profile)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
