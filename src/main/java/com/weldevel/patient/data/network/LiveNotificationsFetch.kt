/*
 * Loads a patient's in-app notifications and maps each JSON item to an InAppNotification,
 * returning a Result. It follows the same steps as the family fetch: a trimmed, URL-encoded query
 * parameter, a blocking execute wrapped in use, and a default for each missing field.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.InAppNotification
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A non-2xx status, a missing body or a thrown exception, such as no network or malformed JSON,
 * yields failure.
 */
internal fun WeldeVelApiClient.fetchLiveNotifications(uhid: String): Result<List<InAppNotification>> {
    return try {
        val encodedUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/patient/notifications?uhid=$encodedUhid")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return Result.failure(Exception("HTTP ${response.code}"))
            }

            val respStr = response.body?.string() ?: return Result.failure(Exception("Empty body"))
            val json = JSONObject(respStr)
            // An absent array becomes an empty JSONArray, so the loop runs zero times and the call
            // returns success with an empty list.
            val arr = json.optJSONArray("notifications") ?: JSONArray()

            val list = mutableListOf<InAppNotification>()
            for (i in 0 until arr.length()) {
                // A non-object element throws here, and the catch turns the whole list into a
                // failure.
                val obj = arr.getJSONObject(i)
                list.add(
                    InAppNotification(
                        id = obj.optString("id", "N-$i"),
                        title = obj.optString("title", "Laboratory Update"),
                        message = obj.optString("message", ""),
                        category = obj.optString("category", "REPORTS"),
                        timestamp = obj.optString("createdAt", "Recent"),
                        isRead = obj.optBoolean("isRead", false)
                    )
                )
            }
            Result.success(list)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
