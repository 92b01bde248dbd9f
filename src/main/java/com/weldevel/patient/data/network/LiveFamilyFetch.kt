/*
 * Fetches the dependents linked to a guardian from the family endpoint and turns each entry of the
 * JSON "family" array into a FamilyDependent. Every outcome comes back inside a Result rather than
 * being thrown. It uses the receiver's baseUrl and client, and because execute() is synchronous
 * the calling thread waits for the response.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.FamilyDependent
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

internal fun WeldeVelApiClient.fetchLiveFamily(guardianUhid: String): Result<List<FamilyDependent>> {
    return try {
        // The id is trimmed and then URL-encoded so that spaces or '&' cannot break the query
        // string, for example " U 1 " becomes "U+1".
        val encodedUhid = URLEncoder.encode(guardianUhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/patient/family?guardianUhid=$encodedUhid")
            .get()
            .build()

        // use closes the response on every exit path, including the early returns inside the
        // block.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // This return leaves fetchLiveFamily itself, not only the lambda, and use still
                // closes the response.
                return Result.failure(Exception("HTTP ${response.code}"))
            }

            val respStr = response.body?.string() ?: return Result.failure(Exception("Empty body"))
            val json = JSONObject(respStr)
            // If the "family" key is missing or is not an array, the result is success with no
            // dependents rather than an error.
            val arr = json.optJSONArray("family") ?: return Result.success(emptyList())

            val familyList = mutableListOf<FamilyDependent>()
            for (i in 0 until arr.length()) {
                // getJSONObject throws on an element that is not an object, and the catch below
                // turns the whole call into a failure.
                val mem = arr.getJSONObject(i)
                familyList.add(
                    FamilyDependent(
                        uhid = mem.optString("uhid", ""),
                        name = mem.optString("name", ""),
                        relationship = mem.optString("relationship", "Dependent"),
                        age = mem.optInt("age", 30),
                        gender = mem.optString("gender", "Other"),
                        bloodGroup = mem.optString("bloodGroup", "Unknown")
                    )
                )
            }
            Result.success(familyList)
        }
    } catch (e: Exception) {
        // This catches network IOExceptions and the JSONException thrown for a malformed body.
        Result.failure(e)
    }
}
