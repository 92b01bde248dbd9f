package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.SupportTicket
import com.weldevel.patient.data.model.TicketMessage
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A non-2xx response or a missing body returns early. An absent "tickets" array yields an empty
 * list. Any exception, such as no network or malformed JSON, comes back as a failed Result.
 */
internal suspend fun WeldeVelApiClient.getLiveSupportTickets(uhid: String): Result<List<SupportTicket>> = withContext(Dispatchers.IO) {
    try {
        val encUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/patient/support?uhid=$encUhid")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP ${response.code}"))
            }

            val body = response.body ?: return@withContext Result.failure(Exception("Empty body"))
            val json = JSONObject(body.string())
            val arr = json.optJSONArray("tickets") ?: JSONArray()

            val list = mutableListOf<SupportTicket>()
            for (i in 0 until arr.length()) {
                // getJSONObject throws on a non-object entry, so one bad entry fails the whole
                // call through the catch below.
                val tjson = arr.getJSONObject(i)
                // A missing id falls back to the array position, e.g. the third entry becomes
                // "T-2". A blank or absent response maps to null.
                list.add(
                    SupportTicket(
                        id = tjson.optString("id", "T-$i"),
                        ticketNumber = tjson.optString("ticketNumber", "TKT-2026-9041"),
                        subject = tjson.optString("subject", "Laboratory Query"),
                        category = tjson.optString("category", "GENERAL"),
                        status = tjson.optString("status", "OPEN"),
                        createdAt = tjson.optString("createdAt", "Today"),
                        lastResponse = tjson.optString("response").takeIf { it.isNotBlank() },
                        messages = (tjson.optJSONArray("messages") ?: JSONArray()).let { m ->
                            (0 until m.length()).map { j ->
                                m.getJSONObject(j).let { TicketMessage(it.optString("author"), it.optString("authorName"), it.optString("body")) }
                            }
                        }
                    )
                )
            }
            Result.success(list)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
