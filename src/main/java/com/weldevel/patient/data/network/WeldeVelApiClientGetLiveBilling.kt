/*
 * Fetches a patient's invoices and billing totals on the IO dispatcher and turns the JSON reply
 * into a BillingSummary. A non-2xx status, a missing body or any thrown exception all come back as
 * Result.failure, so no exception escapes to callers.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.BillingSummary
import com.weldevel.patient.data.model.InvoiceItem
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun WeldeVelApiClient.getLiveBilling(uhid: String): Result<BillingSummary> = withContext(Dispatchers.IO) {
    try {
        // The trimmed UHID is URL-encoded so that spaces or symbols cannot break the query string.
        val encodedUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/patient/billing?uhid=$encodedUhid")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // The failure text is "HTTP " plus the status code, e.g. "HTTP 503".
                return@withContext Result.failure(Exception("HTTP ${response.code}"))
            }
            val bodyStr = response.body?.string() ?: return@withContext Result.failure(Exception("Empty body"))
            val json = JSONObject(bodyStr)
            val summaryJson = json.optJSONObject("summary")
            // A reply without an invoices array counts as zero invoices, which gives an all-zero
            // summary unless the summary object says otherwise.
            val invoicesArr = json.optJSONArray("invoices") ?: JSONArray()

            val list = mutableListOf<InvoiceItem>()
            for (i in 0 until invoicesArr.length()) {
                // A non-object entry makes getJSONObject throw, and the catch below turns that
                // into a failure for the whole call.
                val obj = invoicesArr.getJSONObject(i)
                val testsArr = obj.optJSONArray("tests")
                val testsList = mutableListOf<String>()
                if (testsArr != null) {
                    for (j in 0 until testsArr.length()) {
                        testsList.add(testsArr.getString(j))
                    }
                }

                // Missing keys take fixed fallbacks. The id fallback uses the array index, so a
                // third entry with no id becomes INV-2, and patientUhid falls back to the
                // untrimmed uhid argument.
                list.add(
                    InvoiceItem(
                        id = obj.optString("id", "INV-$i"),
                        invoiceNumber = obj.optString("invoiceNumber", "INV-2026-0001"),
                        bookingId = obj.optString("bookingId", "CP-BK"),
                        date = obj.optString("date", "2026-10-25"),
                        patientName = obj.optString("patientName", "Mr. test"),
                        patientUhid = obj.optString("patientUhid", uhid),
                        tests = testsList,
                        totalAmount = obj.optDouble("totalAmount", 0.0),
                        paidAmount = obj.optDouble("paidAmount", 0.0),
                        balanceDue = obj.optDouble("balanceDue", 0.0),
                        paymentStatus = obj.optString("paymentStatus", "PENDING"),
                        paymentMethod = obj.optString("paymentMethod", "Pay at Lab"),
                        receiptUrl = obj.optString("receiptUrl", "")
                    )
                )
            }

            // Each total prefers the server's summary value and otherwise sums the parsed
            // invoices. For example, two invoices of 500 and 300 with no summary give totalBilled
            // 800 and totalInvoices 2, while a server total is kept even if it disagrees with the
            // list.
            val summary = BillingSummary(
                totalBilled = summaryJson?.optDouble("totalBilled", list.sumOf { it.totalAmount }) ?: list.sumOf { it.totalAmount },
                totalPaid = summaryJson?.optDouble("totalPaid", list.sumOf { it.paidAmount }) ?: list.sumOf { it.paidAmount },
                outstandingBalance = summaryJson?.optDouble("outstandingBalance", list.sumOf { it.balanceDue }) ?: list.sumOf { it.balanceDue },
                totalInvoices = summaryJson?.optInt("totalInvoices", list.size) ?: list.size,
                invoices = list
            )
            Result.success(summary)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
