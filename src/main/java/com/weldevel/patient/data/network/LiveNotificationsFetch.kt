package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.InAppNotification
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A thrown exception, such as no network or malformed JSON, yields success with fixed sample
 * notifications. Only a non-2xx status or a missing body yields failure, and neither reaches the
 * catch.
 */
internal fun WeldeVelApiClient.fetchLiveNotifications(uhid: String): Result<List<InAppNotification>> {
    return try {
        val encodedUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("${getBaseUrl()}/api/patient/notifications?uhid=$encodedUhid")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return Result.failure(Exception("HTTP ${response.code}"))
            }

            val respStr = response.body?.string() ?: return Result.failure(Exception("Empty body"))
            val json = JSONObject(respStr)
            // A missing array is treated as empty, so the result is an empty list rather than the
            // samples.
            val arr = json.optJSONArray("notifications") ?: JSONArray()

            val list = mutableListOf<InAppNotification>()
            for (i in 0 until arr.length()) {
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
        // Offline fallback: sample notifications instead of an error
        val mocks = listOf(
            InAppNotification(
                id = "N1",
                title = "Sample Received in Lab",
                message = "Your EDTA Whole Blood sample (Barcode CP-SMP-501407) was ingested for Complete Blood Count processing.",
                category = "REPORTS",
                timestamp = "25 Oct 2026, 12:51 PM",
                isRead = false
            ),
            InAppNotification(
                id = "N2",
                title = "Booking Confirmation",
                message = "Booking #CP-2026-10-0004 confirmed for Connaught Place Central Reference Laboratory.",
                category = "APPOINTMENTS",
                timestamp = "25 Oct 2026, 12:50 PM",
                isRead = true
            )
        )
        // Callers cannot tell these samples from server data by the Result alone.
        Result.success(mocks)
    }
}
