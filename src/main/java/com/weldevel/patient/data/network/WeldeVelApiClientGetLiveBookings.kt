/*
 * Finds a patient's bookings through up to three GET calls on the IO dispatcher: by phone, then by
 * UHID, then the full bookings list filtered locally. Each call runs only if the earlier ones
 * produced nothing. Results collect in one shared list, and any non-2xx reply ends the search at
 * once with a failure.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.LiveBookingItem
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun WeldeVelApiClient.getLiveBookings(
    phone: String,
    uhid: String
): Result<List<LiveBookingItem>> = withContext(Dispatchers.IO) {
    try {
        // This is the shared accumulator, and each later step checks whether it is empty to decide
        // whether to run.
        val bookingsList = mutableListOf<LiveBookingItem>()

        // Query 1: Fetch by phone if present
        if (phone.isNotBlank()) {
            val encodedPhone = URLEncoder.encode(phone.trim(), "UTF-8")
            val request = Request.Builder()
                .url("$baseUrl/api/bookings?userId=$encodedPhone")
                .get()
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string() ?: ""
                    parseBookingsJson(bodyStr, bookingsList)
                } else {
                    // A failed phone query aborts the whole lookup, so the UHID and full-list
                    // queries are never tried.
                    return@withContext Result.failure(Exception("HTTP ${response.code}"))
                }
            }
        }

        // Query 2: Fetch by UHID if still empty
        if (bookingsList.isEmpty() && uhid.isNotBlank()) {
            // This is reached only when the phone was blank or its reply yielded no bookings.
            val encodedUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
            val request = Request.Builder()
                .url("$baseUrl/api/bookings?userId=$encodedUhid")
                .get()
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string() ?: ""
                    parseBookingsJson(bodyStr, bookingsList)
                } else {
                    return@withContext Result.failure(Exception("HTTP ${response.code}"))
                }
            }
        }

        // Query 3: Fetch EVERYTHING if specific queries return 0
        if (bookingsList.isEmpty()) {
            val request = Request.Builder()
                .url("$baseUrl/api/bookings")
                .get()
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string() ?: ""
                    val allBookings = mutableListOf<LiveBookingItem>()
                    // The reply is parsed into a separate list so that only matching bookings
                    // reach the result.
                    parseBookingsJson(bodyStr, allBookings)
                    
                    // Match locally by the whole UHID or phone
                    val filtered = allBookings.filter { b ->
                        (uhid.isNotBlank() && b.uhid.equals(uhid.trim(), ignoreCase = true)) ||
                        (phone.isNotBlank() && b.phone == phone.trim())
                    }
                    // The UHID match ignores case and uses the trimmed argument, so "ab12 "
                    // matches "AB12", while the phone must match the stored value exactly.
                    bookingsList.addAll(filtered)
                } else {
                    return@withContext Result.failure(Exception("HTTP ${response.code}"))
                }
            }
        }
        
        // An empty list still counts as success; for example, a blank phone and blank uhid make
        // the filter reject every booking.
        Result.success(bookingsList)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
